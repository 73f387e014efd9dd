/*
 * Shows a discussion thread as one list. Position 0 is the opening post pInfo, and positions from
 * 1 on are list's comments shifted by one. Two view types keep the post row (item_comment1,
 * ViewHolder) and the comment rows (item_comment2, CommentViewHolder) from being recycled into
 * each other. Tapping the post picture opens ShowWebImageActivity, and tapping a comment's fail
 * marker calls the ReSend given to setResend. utils loads content pictures with default_img as the
 * placeholder, and bu loads avatars with head_dafault.
 */
package com.lordalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lordalix.R;
import com.lordalix.ShowWebImageActivity;
import com.lordalix.bean.CommentsInfo;
import com.lordalix.bean.PosttingInfo;
import com.lordalix.bean.QustionInfo;
import com.lordalix.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DiscussionDetailsAdapter extends BaseAdapter {
	Context mContext;
	BitmapUtils utils;
	BitmapUtils bu;
	List<CommentsInfo> list;
	QustionInfo qi;
	PosttingInfo pInfo;
	ReSend reSend;
	CommentViewHolder commentHolder=null;
	public DiscussionDetailsAdapter(Context c, List<CommentsInfo> list,PosttingInfo pi) {
		this.mContext = c;
		this.list = list;
		this.pInfo=pi;
		this.utils=new BitmapUtils(c);
		utils.configThreadPoolSize(3);
		utils.configDefaultLoadFailedImage(R.drawable.default_img);
		utils.configDefaultLoadingImage(R.drawable.default_img);
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		utils.configDefaultImageLoadAnimation(animation);
		utils.configDefaultBitmapMaxSize(300, 300);
		
		bu=new BitmapUtils(c);
		bu.configThreadPoolSize(3);
		bu.configDefaultLoadFailedImage(R.drawable.head_dafault);
		bu.configDefaultLoadingImage(R.drawable.head_dafault);
		bu.configDefaultBitmapMaxSize(300, 300);
	}
	public void setResend(ReSend rs){
		reSend=rs;
	}
	@Override
	public int getCount() {
		// The extra row is the post, so with no comments the list still has one row.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		if(position==0){
			return pInfo;
		}else{
		// Position p maps to comment p-1; for example, position 3 is list index 2.
		return list.get(position-1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Type 0 is only for position 0; getViewTypeCount's 2 must cover every value returned here.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position==0){
			return 0;
		}else {
			return 1;
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(getItemViewType(position)==0){
			// qi is a field because the picture listener, created only when the row is inflated,
			// reads it at click time and so sees the latest post content.
			final PosttingInfo pi=pInfo;
			qi = pi.FContent;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment1, null);
				holder.head=(RoundedImageView) convertView.findViewById(R.id.head);
				holder.img=(ImageView) convertView.findViewById(R.id.img);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.time=(TextView) convertView.findViewById(R.id.time);
				holder.content=(TextView) convertView.findViewById(R.id.tv_content);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> lt=new ArrayList<String>();
						// The viewer gets a one-item list and a start index "poi" of 0.
						lt.add(qi.CImg);
						mContext.startActivity(new Intent(mContext, ShowWebImageActivity.class)
								.putStringArrayListExtra("list", lt).putExtra("poi", 0)
							
								);
							
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The picture shows only when CImg is non-empty and begins with "http"; otherwise it
			// is hidden, so a reused row never keeps an old picture.
			if(!TextUtils.isEmpty(qi.CImg)&&qi.CImg.startsWith("http")){
				holder.img.setVisibility(View.VISIBLE);
				utils.display(holder.img, qi.CImg);
			}else{
				holder.img.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(pi.HeadImg)){
				bu.display(holder.head, pi.HeadImg);
			}
			holder.name.setText(pi.UName);
			holder.time.setText(pi.DateString);
			holder.content.setText(qi.CTxt);
			
			
		}else if (getItemViewType(position) == 1) {
			if (convertView == null) {
				// The fail listener calls reSend directly, so setResend must have been called
				// before any fail marker can be tapped.
				commentHolder = new CommentViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment2, null);
				commentHolder.head = ((RoundedImageView) convertView.findViewById(R.id.head));
				commentHolder.name = (TextView) convertView.findViewById(R.id.name);
				commentHolder.time=(TextView) convertView.findViewById(R.id.time);
				commentHolder.fail=(TextView) convertView.findViewById(R.id.fail);
				commentHolder.pb=(ProgressBar) convertView.findViewById(R.id.pb);
				commentHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
				commentHolder.fail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reSend.commentResend();
						
					}
				});
				
				convertView.setTag(commentHolder);
			} else {
				commentHolder = (CommentViewHolder) convertView.getTag();
			}
			CommentsInfo pi=list.get(position-1);
			// An empty HeadImg resets the avatar to the default, so a recycled row does not keep
			// the previous commenter's picture.
			if(!TextUtils.isEmpty(pi.HeadImg)){
				bu.display(commentHolder.head, pi.HeadImg);
			}else{
				commentHolder.head.setImageResource(R.drawable.head_dafault);
			}
			commentHolder.name.setText(pi.UName);
			commentHolder.time.setText(pi.DateString);
			commentHolder.content.setText(pi.RContent.CTxt);
			// The flags combine as follows: sent and not failed shows neither the spinner nor the
			// marker; not sent and not failed shows the spinner; failed shows only the fail
			// marker, whatever isSend is.
			if(pi.isSend){
				commentHolder.pb.setVisibility(View.GONE);
			}else{
				commentHolder.pb.setVisibility(View.VISIBLE);
			}
			if(pi.isFail){
				commentHolder.pb.setVisibility(View.GONE);
				commentHolder.fail.setVisibility(View.VISIBLE);
			}else{
				commentHolder.fail.setVisibility(View.GONE);
			}
		} 
		
		return convertView;
	}

	/**
	 * Implemented by the owner to resend when a fail marker is tapped; no comment or position is
	 * passed.
	 */
	public interface ReSend{
		public void commentResend();
	}
	public class CommentViewHolder {
		public RoundedImageView head;
		public TextView name;
		public TextView time;
		public TextView content;
		public ProgressBar pb;
		public TextView fail;
	}
	public class ViewHolder {
		RoundedImageView head;
		TextView name;
		TextView time;
		TextView content;
		ImageView img;
	}
}
