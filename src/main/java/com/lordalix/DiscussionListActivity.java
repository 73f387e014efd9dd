/*
 * Lists the threads of one forum section, ten per page, with pull-down refresh and pull-up
 * loading. init reads the section id and title from the intent, shows a progress dialog, wires the
 * listeners and calls download. download posts the section id and page number and passes the
 * parsed threads to refreshData, which appends them to tlist. Tapping a thread opens
 * DiscussionDetailsActivity with the thread's id, and the compose button opens
 * CreatePosttingActivity for this section. onNewIntent reloads from page 1 and sets isRefresh,
 * after which downloads no longer dismiss the progress dialog.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.adapter.PosttingListAdapter;
import com.lordalix.bean.PosttingInfo;
import com.lordalix.bean.PosttingInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 某个版块帖子列表
 *
 */
public class DiscussionListActivity extends Activity {
	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;
	private Context mContext;
	private ILoadingLayout loadingLayout, footerLoadingLayout;
	private int pageIndex = 1;
	private SimpleDateFormat sdf;
	List<PosttingInfo> tlist = new ArrayList<PosttingInfo>();
	PosttingListAdapter mAdapter;
	ProgressDialog proDialog;
	String fid;
	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	@ViewInject(R.id.img_ft)
	ImageView img_ft;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	String title;
	/**
	 * Set by onNewIntent; from then on download skips dismissing the progress dialog, which only
	 * init opens.
	 */
	Boolean isRefresh=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dislist_layout);
		ViewUtils.inject(this);
		
		init();
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		mContext=this;
		
		proDialog=new ProgressDialog(mContext);
		// The dialog opened here is closed by the first download's callback or by its no-network
		// branch.
		proDialog.showDialog();
		fid=getIntent().getStringExtra("fid");
		title=getIntent().getStringExtra("title");
		// Same truncation rule as the details screen: over nine characters shows the first eight
		// plus an ellipsis.
		if(title.length()>9){
			tv_title.setText(title.substring(0, 8)+"...");
		}else{
			tv_title.setText(title);
		}
		img_bk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		sdf = new SimpleDateFormat("MM-dd hh:mm:ss");
		loadingLayout = pullListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("刷新");
		loadingLayout.setReleaseLabel("放开即可刷新");
		loadingLayout.setRefreshingLabel("正在加载...");
		footerLoadingLayout = pullListView.getLoadingLayoutProxy(false, true);
		footerLoadingLayout.setPullLabel("加载更多");
		footerLoadingLayout.setReleaseLabel("放开即可加载");
		footerLoadingLayout.setRefreshingLabel("正在加载...");
		pullListView.setScrollingWhileRefreshingEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A refresh restarts at page 1 and clears the rows, so the response replaces them.
				pageIndex=1;
				tlist.clear();
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advanced before the request; download rolls it back if the request fails.
				pageIndex++;
				download();
				loadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
				footerLoadingLayout.setLastUpdatedLabel("最新更新的时间:"
						+ sdf.format(new Date()));
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Subtracts one for the header row that the pull-to-refresh list adds at position
				// 0; e.g. tapping the first thread gives position 1, which is index 0.
				PosttingInfo pi=tlist.get(position-1);
				// The thread id goes as "fid", which the details screen sends as FID, and the
				// title is built from the poster's name.
				mContext.startActivity(new Intent(mContext,DiscussionDetailsActivity.class).putExtra("fid", pi.FID).putExtra("title", pi.UName+"的话题"));
			}
		});
		
		//发布话题
		img_ft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes this section's id so the new thread is created in it.
				mContext.startActivity(new Intent(mContext,CreatePosttingActivity.class).putExtra("fid", fid));
			}
		});
		download();
	}
	
	/**
	 * Clears the list and reloads page 1 with the fid already held; the extras of the new intent
	 * are not read.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pageIndex=1;
		tlist.clear();
		isRefresh=true;
		download();
	}
	
	/**
	 * 下载数据
	 */
	private void download(){
		RequestParams params = new RequestParams();
		// Unlike the details screen, the parameters go in a POST body, and the section id is sent
		// as FTID.
		params.addBodyParameter("FTID", fid);
		params.addBodyParameter("PageIndex",""+pageIndex);
		params.addBodyParameter("PageSize","10");
	
		if (Tools.checkNetwork(mContext)) {
			Tools
					.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
							"http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetForum", params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(!isRefresh)
							proDialog.demissDialog();
							String code = responseInfo.result;
							// Unwraps objects sent as quoted JSON strings, as the details screen
							// does, before Gson parses the text.
							code = code.replace("\"{", "{").replace("}\"",
									"}").replaceAll("\\\\(.)", "$1");
							LogUtils.i(code);
							Gson gson = new Gson();
							PosttingInfoTotal ptt=gson.fromJson(code, PosttingInfoTotal.class);
							if (ptt.ErrCode.equals(Constant.RESULT_CODE.OK)) {
								List<PosttingInfo> list=ptt.Data;
								// A page with fewer than 10 threads is the last one, so pull-up
								// loading is switched off until a full page returns.
								if (list.size() < 10) {
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									pullListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								pullListView.onRefreshComplete();
								refreshData(list);
							}else{
								pullListView.onRefreshComplete();
								new ShowCommonDialog().showNoticeDialog(ptt.ErrMsg,mContext);
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if(!isRefresh)
							proDialog.demissDialog();
							// Only pages beyond the first are rolled back, so pageIndex stays at
							// least 1.
							if(pageIndex>1)
							pageIndex--;
							pullListView.onRefreshComplete();
						}
					});
		}else{
			if(!isRefresh)
			proDialog.demissDialog();
			if(pageIndex>1)
			pageIndex--;
			pullListView.onRefreshComplete();
		}
	}
	
	/**
	 * 刷新数据，加载数据
	 */
	private void refreshData(List<PosttingInfo> mList) {
		// Appends the page; refresh and onNewIntent clear tlist before they request, so page 1
		// starts from an empty list.
		tlist.addAll(mList);
		if (mAdapter == null) {
			mAdapter = new PosttingListAdapter(mContext, tlist);
			pullListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}	
}
