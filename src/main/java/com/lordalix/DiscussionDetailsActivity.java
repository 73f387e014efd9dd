/*
 * Shows the replies of one forum thread in a pull-to-refresh list and lets the user post a reply.
 * init reads the thread id and title from the launching intent, wires the back button, the send
 * button and the pull listeners, and then calls download. download fetches page pageIndex of ten
 * replies and hands them to refreshData, which appends them to tlist, the list the adapter shares.
 * Sending first inserts a pending reply at index 0 of tlist, and send and commentResend (which the
 * adapter calls back) both update the isSend and isFail flags of that first entry from the
 * response.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lordalix.adapter.DiscussionDetailsAdapter;
import com.lordalix.bean.BaseInfo;
import com.lordalix.bean.CommentsInfo;
import com.lordalix.bean.DiscussionTotalData;
import com.lordalix.bean.PosttingInfo;
import com.lordalix.bean.QustionInfo;
import com.lordalix.bean.UserInfo;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 讨论详情的界面
 *
 */
public class DiscussionDetailsActivity extends Activity implements DiscussionDetailsAdapter.ReSend{
	@ViewInject(R.id.pullListView)
	PullToRefreshListView pullListView;
	private Context mContext;
	private ILoadingLayout loadingLayout, footerLoadingLayout;
	private int pageIndex = 1;
	private SimpleDateFormat sdf;
	List<CommentsInfo> tlist = new ArrayList<CommentsInfo>();
	ListView listView;
	DiscussionDetailsAdapter mAdapter;
	ProgressDialog proDialog;
	String fid;
	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	@ViewInject(R.id.img_ft)
	ImageView img_ft;
	@ViewInject(R.id.et_content)
	EditText et_content;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	String title;
	@ViewInject(R.id.send)
	TextView send;
	String s;
	public PosttingInfo FModel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitydiscussion_details_layout);
		// Keeps the soft keyboard hidden when the screen opens, even though the reply box is on
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Injection must run before init, because init reads the injected views such as
		// pullListView and tv_title.
		ViewUtils.inject(this);
		
		init();
	}
	
	/**
	 * 初始化控件
	 */
	private void init(){
		mContext=this;
		listView = pullListView.getRefreshableView();
		proDialog=new ProgressDialog(mContext);
		fid=getIntent().getStringExtra("fid");
		title=getIntent().getStringExtra("title");
		// Titles longer than nine characters are cut to their first eight plus an ellipsis; e.g. a
		// 12-character title shows 8 characters and "...", while a 9-character title is shown
		// whole.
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
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is kept in a field so commentResend can send the same text again after
				// a failure.
				s=et_content.getText().toString();
				if(TextUtils.isEmpty(s)){
					Toast.makeText(mContext, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					et_content.setText("");
					UserInfo ui=GetUserInfoObject.getObject(mContext);
					// Builds a local placeholder reply with the current user's name and avatar so
					// it appears at once; isSend and isFail both false mark it as in flight until
					// send's callback updates them.
					CommentsInfo ci=new CommentsInfo();
					ci.DateString="刚刚";
					ci.HeadImg=ui.HeadImg;
					QustionInfo qi=new QustionInfo();
					qi.CTxt=s;
					qi.CImg="";
					ci.RContent=qi;
					ci.isSend=false;
					ci.isFail=false;
					ci.UName=ui.UName;
					// Inserted at index 0 because send reads tlist.get(0) to find the entry whose
					// status it updates.
					tlist.add(0, ci);
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
					send(s);
				}
				
			}
		});
		
		// BOTH enables pull-down refresh and pull-up paging; onSuccess later narrows this to
		// PULL_FROM_START when a page comes back short.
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
				// A refresh restarts at page 1 and empties the list first, so the results replace
				// the old rows instead of being appended to them.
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
				// pageIndex is advanced before the request; the failure paths in download step it
				// back so the same page is retried on the next pull.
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
					int arg2, long arg3) {
				
			}
		});
		download();
	}
	
	/**
	 * 下载数据
	 */
	private void download(){
		// Page size is fixed at 10, which matches the size check in onSuccess.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("FID", fid);
		params.addQueryStringParameter("PageIndex",""+pageIndex);
		params.addQueryStringParameter("PageSize","10");
	
		if (Tools.checkNetwork(mContext)) {
			// Only the first page shows the blocking progress dialog; paging relies on the list's
			// own footer indicator.
			if(pageIndex==1){
				proDialog.showDialog();
			}
			Tools
					.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
							"http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetOneForum",
							params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(pageIndex==1){
								proDialog.demissDialog();
							}
							String code = responseInfo.result;
							pullListView.onRefreshComplete();
							// Unwraps objects that arrive as quoted JSON strings by removing the
							// quotes around { and } and dropping each backslash escape; e.g.
							// "{\"a\":1}" becomes {"a":1} before Gson parses it.
							code = code.replace("\"{", "{").replace("}\"",
									"}").replaceAll("\\\\(.)", "$1");
							LogUtils.i(code);
							Gson gson = new Gson();
							DiscussionTotalData dd=gson.fromJson(code, DiscussionTotalData.class);
							if (dd.ErrCode.equals(Constant.RESULT_CODE.OK)) {
								List<CommentsInfo> list=dd.Data.RList;
								// FModel is the thread's opening post; it reaches the adapter only
								// when refreshData first creates the adapter.
								FModel=dd.Data.FModel;
								// Fewer than 10 replies means the last page was reached, so
								// pull-up is turned off; a full page turns it back on.
								if (list.size() < 10) {
									pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									pullListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								// Replies from the server are marked as already sent, so the
								// adapter does not show them as pending or failed.
								for(CommentsInfo ci:list){
									ci.isSend=true;
									ci.isFail=false;
								}
								refreshData(list);
							}else{
								new ShowCommonDialog().showNoticeDialog(dd.ErrMsg,mContext);
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure, page 1 closes its dialog, while later pages roll
							// pageIndex back by one.
							if(pageIndex==1){
								proDialog.demissDialog();
							}else{
								pageIndex--;
							}
							pullListView.onRefreshComplete();
						}
					});
		}else{
			if(pageIndex==1){
				proDialog.demissDialog();
			}else{
				pageIndex--;
			}
			pullListView.onRefreshComplete();
		}
	}
	
	/**
	 * 刷新数据，加载数据
	 */
	private void refreshData(List<CommentsInfo> mList) {

		// Appends rather than replaces; a pull-down refresh clears tlist before requesting, so
		// page 1 fills an empty list.
		tlist.addAll(mList);
		// The adapter holds tlist itself, so later changes need only notifyDataSetChanged; this
		// activity registers once as its resend callback.
		if (mAdapter == null) {
			mAdapter = new DiscussionDetailsAdapter(mContext, tlist,FModel);
			pullListView.setAdapter(mAdapter);
			mAdapter.setResend(this);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 发送评论
	 */
	private void send(String str){
		RequestParams params = new RequestParams();		
		params.addBodyParameter("UID",GetUserInfoObject.getObject(mContext).UID);
		params.addBodyParameter("FID",fid);
		params.addBodyParameter("CTxt",str);
		params.addBodyParameter("CImg","");
		// Captures the entry now, because a refresh or another send may change what index 0 holds
		// before the response arrives.
		final CommentsInfo ci=tlist.get(0);
		if (Tools.checkNetwork(mContext)) {
			Tools
					.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
							"http://203.0.113.10:89/WebServer/WebServerApi.ashx/AddReply", params,new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String code = responseInfo.result;
							LogUtils.i("cde="+code);
							Gson gson = new Gson();
							BaseInfo bi=gson.fromJson(code, BaseInfo.class);
							// A non-OK code shows the server's message and marks the entry failed,
							// which lets the user retry it through the adapter.
							if (bi.ErrCode.equals(Constant.RESULT_CODE.OK)) {
								ci.isSend=true;
								if(mAdapter!=null){
									mAdapter.notifyDataSetChanged();
								}
							}else{
								new ShowCommonDialog().showNoticeDialog(bi.ErrMsg,mContext);
								ci.isSend=false;
								ci.isFail=true;
								if(mAdapter!=null){
									mAdapter.notifyDataSetChanged();
								}
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// HTTP failure and missing connectivity both mark the entry failed
							// without showing a message.
							ci.isSend=false;
							ci.isFail=true;
							if(mAdapter!=null){
								mAdapter.notifyDataSetChanged();
							}
						}
					});
		}else{
			ci.isSend=false;
			ci.isFail=true;
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called by the adapter to retry a failed reply; it resets the first entry to pending and
	 * resends the last typed text, so it relies on the failed reply still being at index 0.
	 */
	@Override
	public void commentResend() {
		tlist.get(0).isFail=false;
		tlist.get(0).isSend=false;
		mAdapter.notifyDataSetChanged();
		send(s);
	}
}
