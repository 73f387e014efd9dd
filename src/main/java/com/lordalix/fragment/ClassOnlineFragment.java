/*
 * Shows a paged list of online courses for the "ctid" argument, fetched from the server ten at a
 * time. Pull-down resets pageIndex to 1, clears tlist and reloads, while pull-up raises pageIndex
 * and appends; download steps the page back when a request can't be sent or fails. Tapping an item
 * stores it in cInfo, then either opens the course page in VedioWebActivity or offers a one-off
 * purchase that, on success, reloads page 1 and opens the page. The adapter reads tlist itself, so
 * each change to tlist is followed by notifyDataSetChanged. onCreateView must find pullListView
 * before onActivityCreated calls init.
 */
package com.lordalix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordalix.R;
import com.lordalix.VedioWebActivity;
import com.lordalix.adapter.ClassOnlineAdapter;
import com.lordalix.bean.BaseInfo;
import com.lordalix.bean.ClassInfo;
import com.lordalix.bean.ClassOnlineInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.MyDialog;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassOnlineFragment extends Fragment {

	/**
	 * Page number of the latest list request, starting at 1; pull-down and a successful purchase
	 * reset it, pull-up raises it, and failures step it back but never below 1.
	 */
	private int pageIndex = 1;
	/** 用来加载 */
	private ILoadingLayout loadingLayout;
	private ILoadingLayout footerLoadingLayout;
	private SimpleDateFormat sdf;
	PullToRefreshListView pullListView;
	ClassOnlineAdapter mAdapter;
	/**
	 * Item last tapped in the list; the purchase dialog and buyClass read it later, so it must be
	 * set before either runs.
	 */
	ClassInfo cInfo;
	/**
	 * Every page loaded so far, in order; the adapter is built on this same list, so it is changed
	 * in place and never replaced.
	 */
	private List<ClassInfo> tlist = new ArrayList<ClassInfo>();
	private Context mContext;
	String ctid;
	ProgressDialog progressDialog;
	DecimalFormat df;
	String Uid;
	MyDialog dialog;
	/**
	 * Becomes true the first time the fragment is shown to the user and stays true; it only gates
	 * the "no data" toast.
	 */
	Boolean flag=false;
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
    	View view = inflater.inflate(R.layout.reverse_fg_layout,null);
    	pullListView = (PullToRefreshListView) view.findViewById(R.id.pullListView);
        return view;  
    }
    
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	mContext=getActivity();
    	progressDialog = new ProgressDialog(mContext);
    	// Needs an arguments bundle; the ctid value is sent as CTID with every list request.
    	ctid= getArguments().getString("ctid");
    	df=new DecimalFormat("0.00");
    	 Uid = GetUserInfoObject.getObject(mContext).UID;
    	init();
    }
    private void init() {
		// 支持下拉刷新和上拉加载
		pullListView.setMode(Mode.BOTH);
		sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

		// Proxy for the header only (true, false), so these labels apply to the pull-down view;
		// the next proxy covers only the footer.
		loadingLayout = pullListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("刷新");
		loadingLayout.setReleaseLabel("放开即可刷新");
		loadingLayout.setRefreshingLabel("正在加载...");

		footerLoadingLayout = pullListView.getLoadingLayoutProxy(false, true);
		footerLoadingLayout.setPullLabel("加载更多");
		footerLoadingLayout.setReleaseLabel("放开即可加载");
		footerLoadingLayout.setRefreshingLabel("正在加载...");

		pullListView.setScrollingWhileRefreshingEnabled(true);


		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing and notifying before the request empties the list at once, so
						// page 1 is not appended after the old rows.
						pageIndex = 1;
						tlist.clear();
						if (mAdapter != null) mAdapter.notifyDataSetChanged();
						download();
						loadingLayout.setLastUpdatedLabel("最新更新的时间:"
								+ sdf.format(new Date()));
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Goes up before the request; a failed request rolls it back.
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
				// The list view's positions count a header row before the data, so position 1 maps
				// to tlist index 0.
				cInfo=tlist.get(position - 1);
				double money=Double.valueOf(cInfo.Price);
				// Compares the two-decimal text rather than the double, so a price such as 0.001
				// formats to "0.00" and is treated as free.
				if(df.format(money).equals("0.00")){
					mContext.
					startActivity(new Intent(mContext, VedioWebActivity.class)
							.putExtra("url", cInfo.PhonePage+ "&uid="+Uid)
							.putExtra("title", "在线课程"));
				}else {
					// A BState of "1" opens the page directly, "2" offers a purchase, and any
					// other value does nothing.
					if(cInfo.BState.equals("1")){
						mContext.
						startActivity(new Intent(mContext, VedioWebActivity.class)
								.putExtra("url", cInfo.PhonePage+ "&uid="+Uid)
								.putExtra("title", "在线课程"));
					}else if(cInfo.BState.equals("2")){
						showNoticeDialog("此课程一次性购买需要"+money+"学币",mContext);
					}
				}
			}
		});
		download();
	}
	 /**
	  * Builds the purchase prompt for cInfo: the ok button buys it with type "1", while the cancel
	  * button still opens the course page.
	  */
	 public void showNoticeDialog(String ms, Context mC) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.notice_dialog_layout, null);
			dialog = new MyDialog(mContext, 0, 0, view, R.style.dialog);
			dialog.show();
			TextView ok = (TextView) view.findViewById(R.id.ok);
			ok.setText("一次性购买");
			TextView message = (TextView) view.findViewById(R.id.dialog_cotent);
			TextView cancle = (TextView) view.findViewById(R.id.cancle);
			cancle.setText("暂不购买");
			message.setText(ms);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					buyClass("1");
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mContext.
					startActivity(new Intent(mContext, VedioWebActivity.class)
							.putExtra("url", cInfo.PhonePage+ "&uid="+Uid)
							.putExtra("title", "在线课程"));
				}
			});
		}
	 public void setUserVisibleHint(boolean isVisibleToUser) {
			 super.setUserVisibleHint(isVisibleToUser);
			 if (isVisibleToUser) {
				 flag=true;
			 }
		 }
	/**
	 * Posts a request for page pageIndex of ten courses in ctid for the current user and passes
	 * the result to refreshData; every branch ends with onRefreshComplete so the pull indicator
	 * stops.
	 */
	private void download() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("CTID",ctid);
		params.addBodyParameter("CState", "1");
		params.addBodyParameter("PageIndex", pageIndex + "");
		params.addBodyParameter("PageSize", "10");
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).UID);
		params.addBodyParameter("SearchTxt", "");
		// Sends nothing when this check fails; the refresh then ends and the page goes back.
		if (Tools.checkNetwork(mContext)) { 
			HttpUtils http = Tools.getHttpUtilsInstance();
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetCurriculum",
					params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String code = responseInfo.result;
					Gson gson = new Gson();
					ClassOnlineInfoTotal info = gson.fromJson(code, ClassOnlineInfoTotal.class);
					// "2002" is the only code treated as success; any other code shows ErrMsg.
					if (info.ErrCode .equals(Constant.RESULT_CODE.OK)) { 
						List<ClassInfo> list = info.Data.CList;
						// A page shorter than ten means no further pages, so pull-up is turned
						// off; for example 7 items leave only pull-down, while 10 keep both modes.
						if (list.size() < 10) {
							pullListView.setMode(Mode.PULL_FROM_START);
						} else {
							pullListView.setMode(Mode.BOTH);
						}
						// An empty page only toasts once the fragment has been shown; before that,
						// even an empty page goes through refreshData, which may create the
						// adapter.
						if (list.size() == 0&&flag) {
							Toast.makeText(mContext, "没有数据!", Toast.LENGTH_SHORT)
							.show();
						}else{
							refreshData(list);
						}
						pullListView.onRefreshComplete();
					} else {
						pullListView.onRefreshComplete();
						new ShowCommonDialog().showNoticeDialog(info.ErrMsg,
								mContext);
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Undoes the increment from pull-up so the next pull asks for the same page
					// again; page 1 stays at 1.
					if (pageIndex > 1) pageIndex--;
					pullListView.onRefreshComplete();
					Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT)
					.show();
				}
			});
		} else {
			if (pageIndex > 1) pageIndex--;
			pullListView.onRefreshComplete();
		}
	}
	/**
	 * Appends the page to tlist; the first call creates the adapter and attaches it to the list
	 * view, and later calls only notify it.
	 */
	private void refreshData(List<ClassInfo> mList) {
		tlist.addAll(mList);
		if (mAdapter == null) {
			mAdapter = new ClassOnlineAdapter(getActivity(), tlist);
			pullListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Paging state is reset here and in onDestroyView and onDestroy, so a new view starts from
	 * page 1; a null mAdapter makes refreshData create and attach an adapter for the new list
	 * view.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		tlist.clear();
		pageIndex = 1;
		mAdapter = null;
	}
	@Override
	public void onDestroyView() {
		tlist.clear();
		pageIndex = 1;
		mAdapter = null;
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		tlist.clear();
		pageIndex = 1;
		mAdapter = null;
	}
	
	/**
	 * Posts a purchase of cInfo with DBState set to type; when the network check fails, nothing is
	 * sent and no progress dialog appears.
	 */
	private void buyClass(String type) {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("UID", Uid);
		params.addBodyParameter("DBState", type);
		params.addBodyParameter("DBID", cInfo.CID);
	 	if (Tools.checkNetwork(mContext)) { 
			progressDialog.showDialog();
			HttpUtils http = Tools.getHttpUtilsInstance();
			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:89/WebServer/WebServerApi.ashx/BugCurOrCha",
					params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.demissDialog();
					String code = responseInfo.result;
					Gson gson=new Gson();
					BaseInfo bi = gson.fromJson(code, BaseInfo.class); 
					// On success the list is reloaded from page 1, then the server message is
					// toasted and the course page opened.
					if (bi.ErrCode .equals("2002")) {
						pageIndex = 1;
						tlist.clear();
						if (mAdapter != null) mAdapter.notifyDataSetChanged();
						download();
						Toast.makeText(mContext, bi.ErrMsg, Toast.LENGTH_SHORT)
						.show();
						mContext.
						startActivity(new Intent(mContext, VedioWebActivity.class)
								.putExtra("url", cInfo.PhonePage+ "&uid="+Uid)
								.putExtra("title", "在线课程"));
					} else {
						new ShowCommonDialog().showNoticeDialog(bi.ErrMsg,
								mContext); 
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A failed purchase only closes the progress dialog; no message is shown.
					progressDialog.demissDialog();
				}
			});
		}
	}

}
