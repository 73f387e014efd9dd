/*
 * Shows a paged, pull-to-refresh list of offline courses fetched by POST from the curriculum
 * service with CState 2. init wires the title, the back and search buttons, both pull directions
 * and item clicks, then calls download for page 1. onCreate shows a progress dialog first, and
 * every download outcome dismisses it. On success refreshData appends the page to tlist, which the
 * adapter reads directly. pageIndex and tlist are the shared state: pulling down resets both,
 * pulling up advances the page, and a failed or offline request steps the page back so a retry
 * asks for the same page.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.adapter.ClassOnlineAdapter;
import com.lordalix.bean.ClassInfo;
import com.lordalix.bean.ClassOnlineInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassOffLineActivity extends Activity {
	@ViewInject(R.id.title)
	/**标题TextView**/
	TextView title;
	@ViewInject(R.id.search)
	/**搜索**/
	ImageView search;
	@ViewInject(R.id.pullListView)
	/**下拉控件**/
	PullToRefreshListView pullListView;
	/**下拉刷新UI**/
	private ILoadingLayout loadingLayout;
	/**
	 * Label proxy for the bottom, pull-up indicator only; loadingLayout above covers the top one.
	 */
	private ILoadingLayout footerLoadingLayout;
	/**
	 * Formats the last-updated labels as month-day and time, with no year.
	 */
	private SimpleDateFormat sdf;
	/**
	 * 1-based page number sent as PageIndex; the refresh listener and download's failure paths
	 * keep it in step with the pages held in tlist.
	 */
	private int pageIndex = 1;
	@ViewInject(R.id.re_bk)
	/**返回**/
	RelativeLayout re_bk;
	/**上下文**/
	Context mContext;
	/**
	 * All pages loaded so far, in display order; the adapter is built on this same list object, so
	 * it is changed in place and never reassigned.
	 */
	List<ClassInfo> tlist = new ArrayList<ClassInfo>();
	/**适配器**/
	ClassOnlineAdapter mAdapter;
	/**
	 * Course from the last clicked row, kept as a field.
	 */
	ClassInfo cInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classoffline_layout);
		ViewUtils.inject(this);
		mContext = this;
		// The dialog is shown only here, for the first load; later pulls rely on the list's own
		// indicator, though download still dismisses the dialog each time.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.showDialog();
		init();
	}
	/**初始化控件**/
	private void init() {
		title.setText("线下课程");
		re_bk.setOnClickListener(mClickListener);
		search.setOnClickListener(mClickListener);
		// BOTH enables pull-down to reload and pull-up to load the next page; download narrows
		// this once a short page arrives.
		pullListView.setMode(Mode.BOTH);
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
		// 设置下拉刷新文本
		loadingLayout = pullListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("刷新");
		loadingLayout.setReleaseLabel("放开即可刷新");
		loadingLayout.setRefreshingLabel("正在加载...");
		footerLoadingLayout = pullListView.getLoadingLayoutProxy(false, true);
		footerLoadingLayout.setPullLabel("加载更多");
		footerLoadingLayout.setReleaseLabel("放开即可加载");
		footerLoadingLayout.setRefreshingLabel("正在加载...");
		pullListView.setScrollingWhileRefreshingEnabled(true);
		pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reload from page 1: clear the rows and notify the adapter first, so stale rows
				// are not shown while page 1 is fetched and appended.
				pageIndex = 1;
				tlist.clear();
				if(mAdapter!=null) mAdapter.notifyDataSetChanged();
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advance before the request so download sends the next page; a failed request
				// steps it back.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
				footerLoadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
			}
		});
		pullListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带下拉头部，位置需减一
				cInfo = tlist.get(position-1);
				// Opens the web view with the course's phone page, id and price.
				mContext.startActivity(new Intent(mContext,ReporttWebActivity.class).putExtra("url", cInfo.PhonePage).putExtra("title", "线下课程").putExtra("cid", cInfo.CID).putExtra("price", cInfo.Price));
			}
		});
		download();
	}
	ProgressDialog progressDialog;
	/**
	 * Requests page pageIndex of 10 offline courses for the current user, with CTID 0 and empty
	 * search text; the result is appended, so callers must clear tlist themselves when starting
	 * over.
	 */
	private void download(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("CTID", "0");
		params.addBodyParameter("CState", "2");
		params.addBodyParameter("UID",GetUserInfoObject.getObject(mContext).UID);
		params.addBodyParameter("PageIndex", pageIndex+"");
		params.addBodyParameter("PageSize", "10");
		params.addBodyParameter("SearchTxt", "");
		// Without a network no request is sent, but the dialog and refresh indicator are still
		// closed and the page is rolled back.
		if(Tools.checkNetwork(mContext)){
			Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST , "http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetCurriculum",params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String code = responseInfo.result; 
							progressDialog.demissDialog();
							Gson gson = new Gson();
							ClassOnlineInfoTotal info = gson.fromJson(code, ClassOnlineInfoTotal.class);
							// ErrCode is compared as a string with the OK code from Constant; any
							// other value closes the indicator and shows ErrMsg in a dialog.
							if(info.ErrCode.equals(Constant.RESULT_CODE.OK)){
								List<ClassInfo> list = info.Data.CList;
								// A page shorter than PageSize 10 is taken as the last one, so
								// pull-up is turned off; for example 25 courses give pages of 10,
								// 10 and 5, and the third response leaves only pull-down.
								if(list.size()<10){
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}else{
									pullListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// An empty page only shows a toast and leaves tlist unchanged.
								if(list.size()==0){
									Toast.makeText(mContext, "没有数据!", Toast.LENGTH_SHORT).show();
								}else{
									refreshData(list);
								}
								pullListView.onRefreshComplete();	
						 	}else{
						 		pullListView.onRefreshComplete();
						 		new ShowCommonDialog().showNoticeDialog(info.ErrMsg, mContext);
						 	}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.demissDialog();
							// Undo the pull-up increment so the next attempt asks for the same
							// page; page 1 is never lowered.
							if(pageIndex>1) pageIndex--;
							pullListView.onRefreshComplete();
							Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					});
		}else{
			progressDialog.demissDialog();
			if(pageIndex>1) pageIndex--;
			pullListView.onRefreshComplete();
		}
	}
	/**刷新列表**/
	private void refreshData(List<ClassInfo> mList){
		tlist.addAll(mList);
		if(mAdapter==null){
			mAdapter = new ClassOnlineAdapter(mContext, tlist);
			//2为线下课程
			mAdapter.setType(2);
			pullListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	/**点击监听**/
	private android.view.View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Search opens SearchActivity with type "2" and ctid "0", matching this screen's
			// query; back closes the screen.
			switch (v.getId()) {
			case R.id.search:
				mContext.startActivity(new Intent(mContext,SearchActivity.class).putExtra("type", "2").putExtra("ctid", "0"));
				break;
			case R.id.re_bk:
				finish();
				break;

			default:
				break;
			}
		}
	};

}
