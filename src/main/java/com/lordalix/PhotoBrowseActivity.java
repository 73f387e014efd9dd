/*
 * A full-screen, portrait-only gallery that pages through image URLs passed in the launching
 * intent, starting at a chosen index. onCreate parses the JSON string extra into a list and hands
 * it to SamplePagerAdapter. It then moves the ViewPager to the start page. The adapter builds one
 * zoomable PhotoView per page and loads its image through one shared BitmapUtils.
 */
package com.lordalix;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;

import com.mibelix.frame.base.BaseActivity;
import com.mibelix.frame.utils.GsonQuick;
import com.mibelix.frame.utils.LogUtils;
import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/** 图片浏览页*/
public class PhotoBrowseActivity extends BaseActivity{
	@ViewInject(R.id.viewpager) private ViewPager mViewPager;
	@ViewInject(R.id.imgBtn_back) private ImageButton mImgBtnBack;
	
	private List<String> mLists;
	private int miIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去掉顶部Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置屏幕永久性竖屏
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, because requesting one after
		// content is added throws, so the title and orientation calls come before this line.
		setContentView(R.layout.activity_photobrowser);
		ViewUtils.inject(this);
		// Extra "String" holds a JSON array of image URLs, and "result" holds the zero-based page
		// to open first.
		String content = getIntent().getExtras().getString("String");
		miIndex = getIntent().getExtras().getInt("result");
		LogUtils.d("content:"+content);
		mLists = GsonQuick.toList(content, String.class);
		SamplePagerAdapter adapter = new SamplePagerAdapter(this,mLists);
		mViewPager.setAdapter(adapter);
		// This is called after setAdapter so the index points at an existing page; for example,
		// with three URLs and result 2 the pager opens on the last one.
		mViewPager.setCurrentItem(miIndex);
		
		mImgBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The page key is the PhotoView itself, so isViewFromObject is an identity check and
	 * destroyItem can remove the returned object directly.
	 */
	static class SamplePagerAdapter extends PagerAdapter {
		private List<String> mListDatas;
		private Context mContext;
		BitmapUtils bu;
		public SamplePagerAdapter(Context context,List<String> lists) {
			mListDatas = lists;
			mContext = context;
			bu = new BitmapUtils(mContext);
			// 加载大图，设置线程池大小
			bu.configThreadPoolSize(6);
			// RGB_565 stores two bytes per pixel instead of four, which halves the memory of each
			// decoded image.
			bu.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 565格式加载方式，节省内存
		}
		@Override
		public int getCount() {
			return mListDatas.size();
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// The URL at this position goes to the shared BitmapUtils for this view, and the view
			// is added at full size and returned as the page key.
			bu.display(photoView, mListDatas.get(position));
			container.addView(photoView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			return photoView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void initViews() {	
	}
}
