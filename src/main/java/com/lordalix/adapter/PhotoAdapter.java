/*
 * Feeds a photo strip from a list of image URLs through the base adapter. When isSelf is true, the
 * last position is an add-photo tile whose tap calls OnTakePhotoListener.take, and the other
 * positions load their URL. Position 0 may hold the head image: add inserts after it when it is
 * non-empty, while addAll puts new URLs at the front.
 */
package com.lordalix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.mibelix.frame.adapter.BambooBaseAdapter;
import com.mibelix.frame.adapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lordalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  选择照片页面gridview的适配器
 */
public class PhotoAdapter extends BambooBaseAdapter<String> {
	private boolean isSelf=false;//是不是自己查看自己发布的动态,默认值是不是
	private OnTakePhotoListener mListener;
	private BitmapUtils mBitmapUtils;//加载网络图片的方法类
	
	public PhotoAdapter(Context context, List<String> data) {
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
	
	public PhotoAdapter(Context context, List<String> data,boolean isSelf) {
		this(context, data);
		this.isSelf=isSelf;
	}
	
	public void setOnTakePhotoListener(OnTakePhotoListener listener) {
		mListener = listener;
	}
	//参数:表示头像的路径
	public List<String> getImgLists(String headImg){
		List<String> lists=new ArrayList<String>();
		for (String s : mListData) {
			if (s!=null&&!"".equals(s)) {
				if (!s.equals(headImg)) {
					lists.add(s);
				}
			}
		}
		return lists;
	}
	
	/**
	 * Returns the backing list itself, so changes made through it do not call
	 * notifyDataSetChanged.
	 */
	public List<String> getAll(){
		return mListData;
	}
	
	/**
	 * Needs at least one entry, because index 0 is read first. A non-empty first entry is treated
	 * as the head image and stays first: with [h, x] the new URL goes to index 1, and with ["", x]
	 * it goes to index 0.
	 */
	public void add(String ImgUrl) {
		String head=mListData.get(0);
		int index=0;
		if (!TextUtils.isEmpty(head)) {
			index=1;
		}
		mListData.add(index, ImgUrl);
		notifyDataSetChanged();
	}
	
	@Override
	public void addAll(List<String> imgUrls) {
		// The whole batch goes in at index 0, ahead of any head image.
		mListData.addAll(0, imgUrls);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getItemResource() {
		return R.layout.item_hlv_photo;
	}

	@Override
	public View getItemView(final int position, View convertView) {
		ImageView iv=ViewHolder.get(convertView, R.id.item_iv_photo);
		// A listener is set on each bind to capture this position, and the last-position check
		// runs at tap time. In self mode, mListener must be set before the add tile is tapped.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelf) {
					if (position==mListData.size()-1) {
						mListener.take((ImageView)v);
					}
				}
			}
		});
		
		// In self mode, the last entry's string is never loaded; that tile shows pic_add_photo
		// instead.
		if (isSelf) {
			if (position==mListData.size()-1) {
				iv.setImageResource(R.drawable.pic_add_photo);
			}else {
				mBitmapUtils.display(iv, mListData.get(position));
			}
		}else {
			String url=mListData.get(position);
			mBitmapUtils.display(iv, url);
		}
		return convertView;
	}

	public interface OnTakePhotoListener{
		public void take(ImageView iv);
	}

}
