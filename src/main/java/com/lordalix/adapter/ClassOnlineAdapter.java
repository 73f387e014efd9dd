/*
 * Binds a list of ClassInfo to item_classonline rows, each with a cover image, a title and a
 * description. The type field sets the text style: 1, the default, puts Chinese labels before the
 * name and remark, and any other value shows them bare.
 */
package com.lordalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lordalix.R;
import com.lordalix.bean.ClassInfo;

import java.util.List;

public class ClassOnlineAdapter extends BaseAdapter {
	Context mContext;
	private List<ClassInfo> tlist;
	BitmapUtils utils;
	int type=1;
	/**
	 * The image loader uses up to three threads, shows the logo while loading and on failure,
	 * fades images in from 30% to full opacity over 1.5 seconds, and caps decoded bitmaps at
	 * 300×300.
	 */
	public ClassOnlineAdapter(Context c, List<ClassInfo> list) {
		this.mContext = c;
		this.tlist = list;
		this.utils=new BitmapUtils(c);
		utils.configThreadPoolSize(3);
		utils.configDefaultLoadFailedImage(R.drawable.logo);
		utils.configDefaultLoadingImage(R.drawable.logo);
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		utils.configDefaultImageLoadAnimation(animation);
		utils.configDefaultBitmapMaxSize(300, 300);
	}
	/**
	 * Only affects later getView calls; rows already on screen change only after the list is
	 * redrawn, for example after notifyDataSetChanged.
	 */
	public void setType(int t){
		type=t;
	}
	@Override
	public int getCount() {
		return tlist.size();
	}

	@Override
	public Object getItem(int position) {
		return tlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its views cached in a ViewHolder tag only when convertView is
		// null; otherwise the recycled row and its holder are reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_classonline, null);
			holder.img = ((ImageView) convertView.findViewById(R.id.news_img));
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.des = (TextView) convertView.findViewById(R.id.news_introduce);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassInfo info=tlist.get(position);
		if(type==1){
			holder.title.setText("课程题目："+info.CName);
			holder.des.setText("课程介绍："+info.Remark);
		}else{
			holder.title.setText(info.CName);
			holder.des.setText(info.Remark);
		}
		// Runs on every bind, so a recycled row's ImageView is pointed at the current item's
		// CoverImg.
		utils.display(holder.img, info.CoverImg);
		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public TextView des;
		public ImageView img;
	}

}
