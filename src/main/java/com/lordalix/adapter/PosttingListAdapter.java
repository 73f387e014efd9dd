/*
 * Binds each PosttingInfo to an item_postting row: the author's head image, name and date string,
 * then the text and optional image of its FContent. Two image loaders are kept so head images and
 * post images each fall back to their own default drawable while loading or on failure, both
 * capped at 300x300.
 */
package com.lordalix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lordalix.R;
import com.lordalix.bean.PosttingInfo;
import com.lordalix.bean.QustionInfo;
import com.lordalix.view.RoundedImageView;
import com.mibelix.frame.adapter.BambooBaseAdapter;
import com.mibelix.frame.adapter.ViewHolder;

import java.util.List;

/**
 * 某个版块的帖子列表适配器
 */
public class PosttingListAdapter extends BambooBaseAdapter<PosttingInfo> {
	private BitmapUtils mBitmapUtils;// 帖子图片
	private BitmapUtils mHeadUtils;// 头像

	public PosttingListAdapter(Context context, List<PosttingInfo> data) {
		super(context, data);
		mBitmapUtils = new BitmapUtils(mContext);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_img);
		mBitmapUtils.configDefaultBitmapMaxSize(300, 300);
		mHeadUtils = new BitmapUtils(mContext);
		mHeadUtils.configDefaultLoadFailedImage(R.drawable.head_dafault);
		mHeadUtils.configDefaultLoadingImage(R.drawable.head_dafault);
		mHeadUtils.configDefaultBitmapMaxSize(300, 300);
	}

	@Override
	public int getItemResource() {
		return R.layout.item_postting;
	}

	@Override
	public View getItemView(int position, View convertView) {
		RoundedImageView head = ViewHolder.get(convertView, R.id.img_head);
		TextView name = ViewHolder.get(convertView, R.id.tv_name);
		TextView time = ViewHolder.get(convertView, R.id.tv_time);
		TextView content = ViewHolder.get(convertView, R.id.tv_content);
		ImageView img = ViewHolder.get(convertView, R.id.img_content);
		PosttingInfo pi = mListData.get(position);
		// An empty or null head URL sets the default directly, so a recycled row never keeps the
		// previous author's picture.
		if (!TextUtils.isEmpty(pi.HeadImg)) {
			mHeadUtils.display(head, pi.HeadImg);
		} else {
			head.setImageResource(R.drawable.head_dafault);
		}
		name.setText(pi.UName);
		time.setText(pi.DateString);
		QustionInfo qi = pi.FContent;
		content.setText(qi == null ? "" : qi.CTxt);
		// The image is shown only for a non-empty value that starts with "http". A relative path,
		// an empty CImg or a null FContent sets it to GONE, which also clears visibility left over
		// from a recycled row.
		if (qi != null && !TextUtils.isEmpty(qi.CImg) && qi.CImg.startsWith("http")) {
			img.setVisibility(View.VISIBLE);
			mBitmapUtils.display(img, qi.CImg);
		} else {
			img.setVisibility(View.GONE);
		}
		return convertView;
	}
}
