/*
 * Builds a tabbed screen of online course categories: a horizontal row of category labels above a
 * ViewPager that holds one ClassOnlineFragment per category, each given its CTID. init first tries
 * the category list cached under the preference key kctype. If a cache is present, it builds the
 * tabs at once and still asks the server, and that reply only refreshes the cache for the next
 * launch; with no cache, the server reply builds the tabs. Labels and pages share an index:
 * tapping label i selects page i, and selecting a page recolours the labels, scrolls the row and
 * records the index in state, which the search button reads.
 */
package com.lordalix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.bean.ClassOnlineInfoTotal;
import com.lordalix.bean.ClassOnlineTypeInfo;
import com.lordalix.fragment.ClassOnlineFragment;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ClassOnLineActivity extends FragmentActivity {
	@ViewInject(R.id.msViewPager)
	/**滑动控件**/
	private ViewPager viewpager;
 	/**类目文本列表**/
	private List<TextView> 				textviewList = new ArrayList<TextView>();
 	/**Fragment管理器**/
	private FragmentManager 			fragmentManager;
    /**Fragment列表**/
	private List<Fragment> 				fragments = new ArrayList<Fragment>();
    /**返回**/
	@ViewInject(R.id.re_bk)
	RelativeLayout re_bk;
	@ViewInject(R.id.search)
	ImageView search;
	@ViewInject(R.id.title)
	TextView title;
	/**滑动控件**/
	@ViewInject(R.id.hs)
	HorizontalScrollView hs;
	LinearLayout.LayoutParams params;
	/**屏幕宽度**/
	int 								sw;
	/**上下文**/
	Context mContext;
    /**类目选项**/
	private List<ClassOnlineTypeInfo> CTList;
	/**类目集线性布局**/
	@ViewInject(R.id.modelinearLayout)
	LinearLayout modelinearLayout;
 	/**
 	 * Index of the selected page, updated on page selection; it starts at 0, the first category.
 	 */
 	int state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classonline_layout);
		ViewUtils.inject(this);
		mContext = this;
		fragmentManager = getSupportFragmentManager();
		sw = getResources().getDisplayMetrics().widthPixels;
		init();
	}

	/**初始化控件**/
	private void init() {
		re_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no categories yet, search falls back to CTID "0"; otherwise it passes the
				// selected category's CTID, with type "1".
				mContext.startActivity(new Intent(mContext,SearchActivity.class).putExtra("type", "1")
						.putExtra("ctid", CTList == null ? "0" : CTList.get(state).CTID));
			   }
		});
       // The cached string is a whole earlier GetCurriculum response, stored by getTypeData on
       // success.
       String s = SharedPreUtils.getInfo(mContext, "kctype");
		if(!TextUtils.isEmpty(s)){
			Gson gson = new Gson();
			ClassOnlineInfoTotal info = gson.fromJson(s, ClassOnlineInfoTotal.class);
			CTList = info.Data.CTList;
			// Labels are built before the fragments here, the reverse of the network path; both
			// methods only read CTList, so their order has no effect.
			setModelClick();
			initFragment();
			// Set before the request so its reply only updates the cache and does not build a
			// second set of tabs over these.
			isLocal = true;
			getTypeData();
		}else{
			getTypeData();
		}
	}
	
	/**
	 * True once the tabs were built from the cache; starts false.
	 */
	Boolean isLocal = false;
	
 	/**获取类目信息**/
	private void getTypeData(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("CTID", "0");
		params.addBodyParameter("UID",GetUserInfoObject.getObject(mContext).UID);
		params.addBodyParameter("CState", "1");
		params.addBodyParameter("PageIndex", "1");
		params.addBodyParameter("PageSize", "0");
		params.addBodyParameter("SearchTxt", "");
		if(Tools.checkNetwork(mContext)){
			Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST , "http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetCurriculum",params,new RequestCallBack<String>() {
				        @Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
					    String code = responseInfo.result; 
					    Gson gson = new Gson();
						final  ClassOnlineInfoTotal info = gson.fromJson(code, ClassOnlineInfoTotal.class);
						if(info.ErrCode.equals(Constant.RESULT_CODE.OK)){
							// The raw reply is cached before use, so the next launch can build the
							// tabs without waiting for the server.
							SharedPreUtils.setInfo(mContext, "kctype", code);
							if(!isLocal){
								CTList = info.Data.CTList;
								initFragment();
								setModelClick();
							}
						}else{
							new ShowCommonDialog().showNoticeDialog(info.ErrMsg, mContext);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				});
		}
	}
	
	/***初始化Framgent**/
	private void initFragment() {
		// One fragment per category, in CTList order, so page i matches CTList entry i and label
		// i.
		for (int i = 0; i < CTList.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putString("ctid", CTList.get(i).CTID);
			ClassOnlineFragment fragment = new ClassOnlineFragment();
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		viewpager.setAdapter(new MyFramentAdapter(fragmentManager));
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectModel(position);
				state = position;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int scrollState) {
			}
		});
	}
	
	/**设置类目**/
	private void setModelClick(){
		// Label 0 starts coloured as selected to match the pager's first page; each label is a
		// third of the screen wide, so three fit across and the row scrolls when there are more.
		for (int i = 0; i < CTList.size(); i++) {
					TextView tv = new TextView(mContext);
					if(i==0){
						tv.setTextColor(getResources().getColor(R.color.brown));
					}else{
						tv.setTextColor(getResources().getColor(R.color.indicator_unpress));
					}
					tv.setWidth(sw/3);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(0, 0, 3 ,5);
					tv.setText(CTList.get(i).CTName);
					tv.setClickable(true);
					tv.setTextSize(17);
					textviewList.add(tv);
					modelinearLayout.addView(tv);
					// The tag carries the label's index, so the click handler can select the
					// matching page.
					tv.setTag(i);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int indext = (Integer) v.getTag();
							viewpager.setCurrentItem(indext);
						}
					});
		}
		// The row is made visible only after its labels exist.
		modelinearLayout.setVisibility(View.VISIBLE);
	}
	/**选择类目**/
	private void selectModel(int position) {
		TextView setTextView = null;
		for (int i = 0; i < textviewList.size(); i++) {
			TextView textView = textviewList.get(i);
			if(i==position){
				setTextView = textView;
				textView.setTextColor(getResources().getColor(R.color.brown));	
			}else{
				textView.setTextColor(getResources().getColor(R.color.indicator_unpress));
			}
		}
		int left = setTextView.getLeft();
		int right = setTextView.getRight();
		int newleft = left - sw/2;
		int center = newleft + ((right - left) / 2);
		hs.scrollTo(center,0);
	}
	/**Fragment管理适配员**/
	class MyFramentAdapter extends FragmentPagerAdapter{
		public MyFramentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment, so each page keeps the arguments set in initFragment.
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
