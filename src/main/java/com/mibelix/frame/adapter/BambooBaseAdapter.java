/*
 * Base for list adapters backed by a mutable list of items. A subclass supplies one row layout id
 * and a method that binds a row. getView inflates that layout only when no recycled view is
 * offered, then hands the view to getItemView. addAll and clear change the list in place and
 * notify the list view.
 */
package com.mibelix.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器：convertView为空时按getItemResource()加载布局，再交给getItemView填充
 */
public abstract class BambooBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mListData;

	public BambooBaseAdapter(Context context, List<T> data) {
		mContext = context;
		// A null list is replaced by an empty one, so getCount, addAll and clear never see null. A
		// non-null list is held as is, not copied.
		mListData = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public T getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id moves to another item after an insert or a
		// removal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView attaches the row itself; passing parent
			// still lets the layout's own layout params be applied.
			convertView = LayoutInflater.from(mContext).inflate(getItemResource(), parent, false);
		}
		return getItemView(position, convertView);
	}

	/** 子项布局id */
	public abstract int getItemResource();

	/** 填充子项，convertView已经是getItemResource()的布局 */
	public abstract View getItemView(int position, View convertView);

	public void addAll(List<T> list) {
		if (list != null) {
			mListData.addAll(list);
		}
		// Notifies even when list is null and nothing was added.
		notifyDataSetChanged();
	}

	public void clear() {
		mListData.clear();
		notifyDataSetChanged();
	}
}
