/*
 * Binds EntityUser entries to item_lv_find rows, while the base adapter handles inflation and
 * recycling through getItemResource and the ViewHolder.get lookup. Each row shows an avatar, the
 * name, the remark and a line with distance and date.
 */
package com.lordalix.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelix.frame.adapter.BambooBaseAdapter;
import com.mibelix.frame.adapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lordalix.R;
import com.lordalix.bean.EntityUser;

import java.text.DecimalFormat;
import java.util.List;

/**
 *  寻找页面listview的适配器
 */
public class FindResultAdapter extends BambooBaseAdapter<EntityUser>{
	private BitmapUtils mBitmapUtils;//加载网络图片的方法类
	
	/**
	 * The loader uses up to three threads, shows the logo while loading and on failure, fades
	 * images in from 30% opacity over 1.5 seconds, and caps bitmaps at 300×300.
	 */
	public FindResultAdapter(Context context, List<EntityUser> data) {
		super(context, data);
		mBitmapUtils=new BitmapUtils(mContext);
		mBitmapUtils.configThreadPoolSize(3);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.logo);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.logo);
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		mBitmapUtils.configDefaultImageLoadAnimation(animation);
		mBitmapUtils.configDefaultBitmapMaxSize(300, 300);
	}
	
	@Override
	public int getItemResource() {
		return R.layout.item_lv_find;
	}

	@Override
	public View getItemView(int position, View convertView) {
		ImageView iv=ViewHolder.get(convertView, R.id.item_iv_pic_find);
		TextView tvName=ViewHolder.get(convertView, R.id.tv_name);
		TextView tvRemark=ViewHolder.get(convertView, R.id.tv_remark);
		TextView tvInfo=ViewHolder.get(convertView, R.id.tv_info);
		EntityUser user=mListData.get(position);
		
		mBitmapUtils.display(iv, user.headImg);
		tvName.setText(user.uName);
		tvRemark.setText(user.remark);
		double d_distance=user.distance;
		// The pattern gives at least one integer digit and exactly two decimals; for example, 0.5
		// gives "0.50km | " followed by dateString, and 3.456 gives "3.46km | …".
		DecimalFormat format=new DecimalFormat("#0.00");
		tvInfo.setText(format.format(d_distance)+"km | "+user.dateString);
		return convertView;
	}

}
