/*
 * Shows the image URLs passed in the "list" extra as swipeable pages, starting at index "poi".
 * Each page is a PhotoView that BitmapUtils loads up front. photoView, imagePath, mAttacher and
 * rotationAngle track the current page and are reset in onPageSelected, and the two buttons turn
 * the current page by 90 degrees.
 */
package com.lordalix;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easemob.chatuidemo.widget.photoview.PhotoView;
import com.easemob.chatuidemo.widget.photoview.PhotoViewAttacher;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.util.LogUtils;
import com.lordalix.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class ShowWebImageActivity extends Activity {

	String imagePath = null;
	LinearLayout layout;
	List<String> list = new ArrayList<String>();
	BitmapDrawable bitmapDrawable;
	List<PhotoView> pvList= new ArrayList<PhotoView>();
	ImageView imageView;
	FrameLayout frameLayout;
	PhotoView photoView;
	RelativeLayout re_back;
	ImageView image;
	ViewPagerFixed viewPager;
	private PhotoViewAttacher mAttacher;
	ImageView scalgo; // 顺时针旋转
	ImageView scalbk;// 逆时针旋转
	/**
	 * Cumulative and never wrapped: three clockwise taps give 270. Because onPageSelected reads it
	 * back from the view, each page keeps its own angle.
	 */
	int rotationAngle = 0;
	int position; //图片的位置

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_webimage);
		layout = (LinearLayout) findViewById(R.id.show_image);
		viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		list = getIntent().getStringArrayListExtra("list");
		position = getIntent().getIntExtra("poi", 0);
		// Logging the first entry requires a non-empty list.
		if (list != null) {
			LogUtils.i("list=" + list.get(0));
		}
		BitmapDisplayConfig config = null;
		// With no list, no pages or adapter are created and the back and rotate buttons get no
		// listeners.
		if (list != null) {
			config = new BitmapDisplayConfig();
			config.setAutoRotation(true);
			// Pages are built once and stay index-aligned with list; the adapter only attaches and
			// detaches them.
			for (int i = 0; i < list.size(); i++) {
				PhotoView pv = new PhotoView(this);
				pvList.add(pv);
				pv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bitmapUtils.display(pv, list.get(i), config);
			}
			// The "poi" extra must be a valid index into list.
			photoView = pvList.get(position);
			imagePath = list.get(position);
			mAttacher = new PhotoViewAttacher(photoView);
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

			viewPager.setAdapter(new MyAdapter());
			viewPager.setCurrentItem(position);
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					imagePath = list.get(position);
					photoView = pvList.get(position);
					// Reads back the angle this page was left at, so further taps continue from
					// it.
					rotationAngle = (int) photoView.getRotation();
					mAttacher = new PhotoViewAttacher(photoView);
					mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			re_back = (RelativeLayout) findViewById(R.id.re_bk);
			scalgo = (ImageView) findViewById(R.id.scal_2);
			scalbk = (ImageView) findViewById(R.id.scal_1);
			re_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			scalgo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rotationAngle += 90;
					photoView.setRotation(rotationAngle);
				}
			});

			scalbk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					rotationAngle -= 90;
					photoView.setRotation(rotationAngle);

				}

			});
		}

	}

	
	
	/**
	 * Serves the prebuilt views by position. Each page object is the view itself, so
	 * isViewFromObject compares identity, and destroyItem removes the same view so that it can be
	 * added again later.
	 */
	private class MyAdapter extends PagerAdapter{
		 
        @Override
        public int getCount() {
            return list.size();
        }
 
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pvList.get(position));
        }
 
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pvList.get(position));
            return pvList.get(position);
        }
         
    }
}
