/*
 * Shows a bottom menu as a fragment added over android.R.id.content. Builder packs the titles and
 * the outside-tap flag into arguments, and onCreateView builds the dimmed backdrop and the button
 * panel in code. Every close path shown here goes through dismiss. mIsCancel tells onDismiss
 * whether the close came from an option (false) or from cancel or the backdrop (true), and
 * mDismissed lets dismiss act only once. If the listener field is lost, it is taken from the host
 * activity when that activity implements the interface.
 */
package com.lordalix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS风格的底部选项菜单，界面全部用代码生成，不依赖任何主题属性
 */
public class ActionSheet extends Fragment {
	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_OUTSIDE = "cancelable_outside";
	private static final String DEFAULT_TAG = "actionSheet";

	private ActionSheetListener mListener;
	private boolean mDismissed = false;
	private boolean mIsCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// With no arguments there are no options and no cancel button, and outside taps still
		// dismiss.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		String cancelTitle = args.getString(ARG_CANCEL_TITLE);
		String[] others = args.getStringArray(ARG_OTHER_TITLES);
		final boolean cancelableOutside = args.getBoolean(ARG_CANCELABLE_OUTSIDE, true);

		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 半透明背景，同时吃掉触摸事件
		View bg = new View(context);
		bg.setBackgroundColor(0x88000000);
		bg.setClickable(true);
		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With outside cancel off, backdrop taps are still consumed but close nothing.
				if (cancelableOutside) {
					dismiss();
				}
			}
		});
		root.addView(bg, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Clickable so taps in the panel padding stop here instead of reaching the backdrop and
		// dismissing.
		panel.setClickable(true);
		int pad = dp(10);
		panel.setPadding(pad, pad, pad, pad);

		int count = others == null ? 0 : others.length;
		for (int i = 0; i < count; i++) {
			final int index = i;
			// Only the first option gets rounded top corners and only the last gets rounded bottom
			// corners; a single option gets both.
			TextView item = createItem(context, others[i], Color.rgb(0x1e, 0x82, 0xff),
					i == 0, i == count - 1);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores a second tap while removal is pending, which would otherwise report
					// the click twice.
					if (mDismissed) {
						return;
					}
					ActionSheetListener listener = getListener();
					if (listener != null) {
						listener.onOtherButtonClick(ActionSheet.this, index);
					}
					// Set before dismiss so onDismiss reports isCancel false for an option pick.
					mIsCancel = false;
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dp(46));
			if (i > 0) {
				lp.topMargin = 1;
			}
			panel.addView(item, lp);
		}
		// A cancel button is built only when a title was set. It is rounded on all corners and
		// separated from the options by the panel padding.
		if (cancelTitle != null) {
			TextView cancel = createItem(context, cancelTitle, Color.rgb(0xff, 0x3b, 0x30), true, true);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsCancel = true;
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dp(46));
			if (count > 0) {
				lp.topMargin = pad;
			}
			panel.addView(cancel, lp);
		}
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Entry animations run only on first creation, not when the view is rebuilt from saved
		// state.
		if (savedInstanceState == null) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(200);
			bg.startAnimation(fade);
			TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			slide.setDuration(200);
			panel.startAnimation(slide);
		}
		return root;
	}

	private TextView createItem(Context context, String text, int textColor, boolean roundTop,
			boolean roundBottom) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(textColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		tv.setGravity(Gravity.CENTER);
		tv.setClickable(true);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },
				roundRect(Color.rgb(0xdd, 0xdd, 0xdd), roundTop, roundBottom));
		states.addState(new int[0], roundRect(Color.rgb(0xf7, 0xf7, 0xf7), roundTop, roundBottom));
		tv.setBackgroundDrawable(states);
		return tv;
	}

	/**
	 * Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so the
	 * first four values round the top and the last four round the bottom. With neither flag set, a
	 * flat ColorDrawable is used.
	 */
	private Drawable roundRect(int color, boolean top, boolean bottom) {
		if (!top && !bottom) {
			return new ColorDrawable(color);
		}
		float r = dp(8);
		float t = top ? r : 0;
		float b = bottom ? r : 0;
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadii(new float[] { t, t, t, t, b, b, b, b });
		return d;
	}

	/**
	 * Truncates after scaling by display density; 46 dp at density 2 gives 92 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private ActionSheetListener getListener() {
		if (mListener == null && getActivity() instanceof ActionSheetListener) {
			// 重建后监听丢失时，退回到实现了监听的Activity
			mListener = (ActionSheetListener) getActivity();
		}
		return mListener;
	}

	public void setActionSheetListener(ActionSheetListener listener) {
		mListener = listener;
	}

	/** 关闭菜单 */
	public void dismiss() {
		// The first call marks the sheet dismissed, removes it with commitAllowingStateLoss so
		// removal does not throw after state is saved, and notifies the listener once.
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			fm.beginTransaction().remove(this).commitAllowingStateLoss();
		}
		ActionSheetListener listener = getListener();
		if (listener != null) {
			listener.onDismiss(this, mIsCancel);
		}
	}

	/**
	 * Collects what show needs. Outside taps cancel by default, and the tag defaults to
	 * "actionSheet".
	 */
	public static class Builder {
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside = true;
		private ActionSheetListener mListener;
		private String mTag = DEFAULT_TAG;

		public Builder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/** 加到Activity的内容区域(android.R.id.content)最上层显示 */
		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_OUTSIDE, mCancelableOnTouchOutside);
			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(args);
			sheet.setActionSheetListener(mListener);
			// Must be called before the host saves its state, since a plain commit() then throws.
			// The listener is set directly on the instance and is not restored if the fragment is
			// recreated.
			mFragmentManager.beginTransaction().add(android.R.id.content, sheet, mTag).commit();
			return sheet;
		}
	}

	/**
	 * For an option pick, onOtherButtonClick, with the zero-based index, fires before onDismiss;
	 * onDismiss fires once per sheet.
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
