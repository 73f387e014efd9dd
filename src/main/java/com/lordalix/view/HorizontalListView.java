/*
 * Lays adapter views out left to right and scrolls by offsetting the children rather than the view
 * itself. mFirstPosition is the adapter position of child 0, so child i shows position
 * mFirstPosition + i. scrollChildren is the single place that moves children, fills both ends,
 * clamps at the ends and recycles off-screen children; layout, drags and the posted fling runnable
 * all call it. Removed views are pooled per item view type in mRecycler and offered back to
 * getView as convertView.
 */
package com.lordalix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表：子项从左到右排列，滚出屏幕的子项回收复用
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** 第一个子View对应的adapter位置 */
	private int mFirstPosition = 0;
	/**
	 * When set, the next layout rebinds every child from the adapter instead of only re-measuring
	 * them.
	 */
	private boolean mDataDirty = true;
	/**
	 * True once a drag proves horizontal. It makes onInterceptTouchEvent take the gesture from
	 * children, and it is cleared on each down, up and cancel.
	 */
	private boolean mIsScrolling = false;
	private int mLastFlingX;
	private final SparseArray<LinkedList<View>> mRecycler = new SparseArray<LinkedList<View>>();
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final Rect mTmpRect = new Rect();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataDirty = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, this restarts at position 0 and empties the view pool.
			mFirstPosition = 0;
			mDataDirty = true;
			mRecycler.clear();
			requestLayout();
			invalidate();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAdapter == null || !mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			int dx = x - mLastFlingX;
			mLastFlingX = x;
			// Re-posts itself while scrolling stays free and the Scroller is running. Reaching
			// either end (scrollChildren returns false) stops the fling at once.
			if (scrollChildren(dx) && !mScroller.isFinished()) {
				post(this);
			} else {
				mScroller.forceFinished(true);
			}
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector deliver the later scroll and fling
				// callbacks; a running fling is stopped here.
				mScroller.forceFinished(true);
				removeCallbacks(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Horizontal scrolling starts at the first scroll event whose horizontal distance
				// exceeds its vertical distance. From then on it holds until the gesture ends, and
				// parents are told not to intercept.
				if (!mIsScrolling && Math.abs(distanceX) > Math.abs(distanceY)) {
					mIsScrolling = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (mIsScrolling) {
					scrollChildren((int) distanceX);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.forceFinished(true);
				mLastFlingX = 0;
				// The fling starts at x 0, and mLastFlingX tracks per-frame differences. Velocity
				// is negated so a leftward fling gives positive dx and moves content left. The
				// half-range bounds leave friction or the list ends to stop it.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2,
						Integer.MAX_VALUE / 2, 0, 0);
				post(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit-tests children in this view's coordinates. A tap between or beyond children
				// returns false.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mTmpRect);
					if (mTmpRect.contains((int) e.getX(), (int) e.getY())) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at position 0 with an empty pool, since pooled views came from the
		// previous adapter.
		mFirstPosition = 0;
		mRecycler.clear();
		removeAllViewsInLayout();
		mDataDirty = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Position 0's item height plus padding, capped by an AT_MOST limit; a 120 px item with 8
		// px top and bottom padding gives 136.
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// 高度自适应：取第一个子项的高度
			View child = obtainView(0);
			measureItem(child, 0);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// The probe view goes back to the pool so the first layout can reuse it.
			recycle(0, child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}
		// Keeping child 0's left edge stops a data change or re-layout from jumping the scroll
		// position.
		int left = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
		if (mDataDirty) {
			// 数据变了：回收全部子View，从原来的位置重新填充
			mDataDirty = false;
			for (int i = getChildCount() - 1; i >= 0; i--) {
				recycle(mFirstPosition + i, getChildAt(i));
			}
			removeAllViewsInLayout();
			// If the data shrank past the first position, layout restarts from the last item at
			// left 0, and scrollChildren then fills leftward and clamps.
			if (mFirstPosition >= mAdapter.getCount()) {
				mFirstPosition = Math.max(0, mAdapter.getCount() - 1);
				left = 0;
			}
			if (mAdapter.getCount() > 0) {
				addChild(mFirstPosition, left, -1);
			}
		} else {
			// 子View请求重新布局：原地重新测量排列
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureItem(child, getHeight());
				layoutChild(child, left);
				left += child.getMeasuredWidth();
			}
		}
		scrollChildren(0);
	}

	/**
	 * 子View整体左移dx(负数为右移)，补齐两端、限制边界、回收屏幕外的子View
	 *
	 * @return 还能继续滚动时返回true
	 */
	private boolean scrollChildren(int dx) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		int width = getWidth();
		int count = mAdapter.getCount();
		if (getChildCount() == 0) {
			mFirstPosition = Math.min(mFirstPosition, count - 1);
			addChild(mFirstPosition, 0, -1);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-dx);
		}
		boolean free = true;
		// Fill and clamp repeat up to three times, because a clamp shift can open a gap at the
		// other end. For example, pulling the last item right to the edge may expose space on the
		// left that the next pass fills.
		for (int pass = 0; pass < 3; pass++) {
			// 右边补齐
			View last = getChildAt(getChildCount() - 1);
			while (last.getRight() < width && mFirstPosition + getChildCount() < count) {
				last = addChild(mFirstPosition + getChildCount(), last.getRight(), -1);
			}
			// 左边补齐
			View first = getChildAt(0);
			while (first.getLeft() > 0 && mFirstPosition > 0) {
				mFirstPosition--;
				first = addChild(mFirstPosition, 0, 0);
				// The new child is laid out at 0, then moved so its right edge meets the old first
				// child's left edge.
				first.offsetLeftAndRight(getChildAt(1).getLeft() - first.getRight());
			}
			// 边界限制
			int shift = 0;
			// At the last item, its right edge is pulled to the width. The left clamp below
			// overrides this when the items are too few to fill the width, keeping position 0
			// flush left. Any clamp makes the return value false.
			if (mFirstPosition + getChildCount() == count && last.getRight() < width) {
				shift = width - last.getRight();
			}
			if (mFirstPosition == 0 && first.getLeft() + shift > 0) {
				shift = -first.getLeft();
			}
			if (shift == 0) {
				break;
			}
			free = false;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(shift);
			}
		}
		// 回收移出屏幕的子View，至少保留一个
		while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
			View child = getChildAt(0);
			removeViewInLayout(child);
			recycle(mFirstPosition, child);
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width) {
			int index = getChildCount() - 1;
			View child = getChildAt(index);
			removeViewInLayout(child);
			recycle(mFirstPosition + index, child);
		}
		invalidate();
		return free;
	}

	/**
	 * Index -1 appends and 0 prepends. The child is added without requesting layout, then measured
	 * against the current height and placed at left below the top padding.
	 */
	private View addChild(int position, int left, int index) {
		View child = obtainView(position);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		measureItem(child, getHeight());
		layoutChild(child, left);
		return child;
	}

	private View obtainView(int position) {
		// Offers a pooled view of the position's type as convertView, or null when none is pooled.
		LinkedList<View> cache = mRecycler.get(mAdapter.getItemViewType(position));
		View convertView = cache == null ? null : cache.poll();
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(int position, View child) {
		// Positions outside the adapter and negative view types are never pooled.
		if (position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		LinkedList<View> cache = mRecycler.get(type);
		if (cache == null) {
			cache = new LinkedList<View>();
			mRecycler.put(type, cache);
		}
		cache.add(child);
	}

	private void measureItem(View child, int parentHeight) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int widthSpec;
		// Width is exact only for a fixed positive value, otherwise unconstrained. Height is exact
		// for a fixed value, exact to the padded height for MATCH_PARENT, at most that height
		// otherwise, and unconstrained while this view has no height.
		if (params != null && params.width > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int available = parentHeight - getPaddingTop() - getPaddingBottom();
		int heightSpec;
		if (params != null && params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (available > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(available,
					params != null && params.height == ViewGroup.LayoutParams.MATCH_PARENT
							? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	private void layoutChild(View child, int left) {
		int top = getPaddingTop();
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mIsScrolling = false;
		}
		// 手势先交给GestureDetector，子View(如可点击的ImageView)仍能收到事件
		mGestureDetector.onTouchEvent(ev);
		// The result is ignored and the event is always reported as consumed, so this view keeps
		// receiving the whole gesture even when no child handles it.
		super.dispatchTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsScrolling = false;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 横向滑动开始后拦截，子View收到CANCEL
		return mIsScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops a pending fling step from running after the view leaves the window.
		removeCallbacks(mFlingRunnable);
	}
}
