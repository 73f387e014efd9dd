/*
 * Searches courses of one category, lists the results, and routes a tapped course to the matching
 * screen. Intent extras give type ("1" online, "2" offline) and ctid. An editor action sends the
 * query through autoSearch, and refreshData appends the results to the list backing SearchAdapter.
 * Free online courses and those with BState "1" open directly, while BState "2" offers a purchase
 * through buyClass, which reruns the search and opens the course on success. Offline courses open
 * ReporttWebActivity with their id and price.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.lordalix.adapter.SearchAdapter;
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
import java.util.ArrayList;
import java.util.List;

/**搜索页*/
public class SearchActivity extends  Activity{
	@ViewInject(R.id.query) private EditText searchEdit;//输入框
	@ViewInject(R.id.search_clear) private ImageButton clear;//清除按钮
	@ViewInject(R.id.listView) private ListView listView;//搜索结果列表
	@ViewInject(R.id.calcle) TextView cancle;
	/**
	 * Stops repeat requests: it is set after an editor action and cleared when the text changes or
	 * a request finishes.
	 */
	private Boolean isSearch=false;
	/**
	 * name is the last submitted query, which buyClass reuses to refresh results; type picks the
	 * request's CState and how items are routed.
	 */
	String name,ctid,Uid,type;
	SearchAdapter mAdapter;
	Context mContext;
	ProgressDialog  prodialog;
	/**
	 * This single list is shared with SearchAdapter and is cleared and refilled in place, so the
	 * adapter always sees the same object.
	 */
	List<ClassInfo> list=new ArrayList<ClassInfo>();
	DecimalFormat df;
	MyDialog dialog;
	/**
	 * The item last tapped; showNoticeDialog and buyClass both act on it, so an item click must
	 * set it first.
	 */
	ClassInfo cInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_layout);
		ViewUtils.inject(this);
		mContext = this;
		type= getIntent().getStringExtra("type");
		ctid =getIntent().getStringExtra("ctid");
		prodialog =new ProgressDialog(mContext);
		df = new  DecimalFormat("0.00");
		Uid= GetUserInfoObject.getObject(mContext).UID;
		cancle.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				finish();			
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				if(!TextUtils.isEmpty(s)){
					clear.setVisibility(View.VISIBLE);
				}else{
					clear.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){
				
			}
			@Override
			public void afterTextChanged(Editable editable) {
				isSearch = false;
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override 
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the first editor action passes until the text changes or a request ends.
				if(!isSearch){
					name = searchEdit.getText().toString();
					if(!TextUtils.isEmpty(name)) {
						// Old results are cleared before the request, so a failed or empty search
						// leaves the list empty.
						list.clear();
						if(mAdapter!=null) mAdapter.notifyDataSetChanged();
						autoSearch(name);
					} else {
					  Toast.makeText(mContext, "搜索内容不能为空！", Toast.LENGTH_SHORT).show();
					}					
					// This is set even for empty input, so repeating the action without editing
					// shows no second toast.
					isSearch = true;
				}
				// Returning false leaves the default editor action handling in place.
				return false;
			}
		});
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires the watcher, which hides this button and resets
				// isSearch.
				searchEdit.setText("");
				name ="";
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				cInfo =list.get(position);
				if(type.equals("1")){
					// Price arrives as a string, and anything that formats to "0.00" counts as
					// free: "0.001" gives "0.00" and opens directly, while "0.01" does not.
					double money = Double.valueOf(cInfo.Price);
			       if(df.format(money).equals("0.00")){
			    	   mContext.startActivity(new Intent(mContext,VedioWebActivity.class)
			    		.putExtra("url", cInfo.PhonePage+"&uid="+Uid)
						.putExtra("title", "在线课程"));
			       }else{		       
			    	// For a paid course, BState "1" opens it, "2" offers a purchase, and any other
			    	// value does nothing.
			    	if(cInfo.BState.equals("1")){
			    		mContext.startActivity(new Intent(mContext,VedioWebActivity.class)
						.putExtra("url", cInfo.PhonePage+"&uid="+Uid)
						.putExtra("title", "在线课程"));
			    		}else if(cInfo.BState.equals("2")){
			    			showNoticeDialog("此课程一次性购买需要"+money+"学币",  mContext);
			    		}
			    }
				}else if(type.equals("2")){
			   	// Offline courses go to the sign-up page with id and price, whatever their price.
			   	mContext.startActivity(new Intent(mContext,ReporttWebActivity.class)
						.putExtra("url", cInfo.PhonePage+"&uid="+Uid)
						.putExtra("title", "线下课程")
						.putExtra("cid", cInfo.CID).putExtra("price", cInfo.Price));	
				}
			}	
		});
	}
	/** 异步加载*/
	private void autoSearch(String s){
		// The dialog is shown before the network check, so without a network it is dismissed at
		// once and isSearch stays true until the text changes.
		prodialog.showDialog();
		RequestParams params = new RequestParams();		
		params.addBodyParameter("CTID", ctid); 
		if(type.equals("1")){
			params.addBodyParameter("CState", "1");
		}else if(type.equals("2")){
			params.addBodyParameter("CState", "2");
		}	
		params.addBodyParameter("UID", Uid);
		// One page of up to 100 results is requested, and no further pages are fetched.
		params.addBodyParameter("PageIndex",1+"");
		params.addBodyParameter("PageSize", 100+"");
		params.addBodyParameter("SearchTxt", s);
		if(Tools.checkNetwork(mContext)){
		Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetCurriculum",params,  new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {	
					String code = responseInfo.result;
					prodialog.demissDialog();
					isSearch = false;
					Gson gson = new Gson();
					ClassOnlineInfoTotal info = gson.fromJson(code,ClassOnlineInfoTotal.class);
					if(info.ErrCode.equals(Constant.RESULT_CODE.OK)){
					// This local list shadows the field, and refreshData copies its items into the
					// field.
					List<ClassInfo> list = info.Data.CList;
						if(list.size()==0){
							Toast.makeText( mContext, "暂无数据!", Toast.LENGTH_SHORT).show();
							return;
						}
					refreshData(list);
						}else{
							new ShowCommonDialog().showNoticeDialog(info.ErrMsg, mContext);
						}
					}	
				@Override
				public void onFailure(HttpException error, String msg) {	
					isSearch = false;
					prodialog.demissDialog();
				}
			});
		}else{prodialog.demissDialog();}
	}

	/**
	 * The dialog is built on mContext. OK buys the course in cInfo, while the cancel button,
	 * relabelled, still opens its course page.
	 */
	public void showNoticeDialog(String ms,Context mC){
			View  view =LayoutInflater.from(mContext).inflate(R.layout.notice_dialog_layout, null);
		  	dialog =new MyDialog(mContext, 0, 0, view, R.style.dialog);
			dialog.show();	
			TextView  ok =(TextView) view.findViewById(R.id.ok);
			ok.setText("一次性购买");
			TextView message =(TextView) view.findViewById(R.id.dialog_cotent);
			TextView cancle =(TextView) view.findViewById(R.id.cancle);
			cancle.setText("暂不购买");
			message.setText(ms);
			ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					dialog.dismiss();
					buyClass("1");
				}
			});
			cancle.setOnClickListener(new android.view.View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mContext.startActivity(new Intent(mContext,VedioWebActivity.class)
					.putExtra("url", cInfo.PhonePage+"&uid="+Uid)
					.putExtra("title", "在线课程"));
				}
			});				
		}

		/**
		 * The parameter is the purchase kind, sent as DBState, and shadows the type field; the
		 * dialog passes "1".
		 */
		private void buyClass(String type){
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID",Uid); 
		params.addBodyParameter("DBState",type);
		params.addBodyParameter("DBID",cInfo.CID);
		if(Tools.checkNetwork(mContext)){
			// Unlike autoSearch, this shows the progress dialog only after the network check
			// passes.
			prodialog.showDialog();
			Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,"http://203.0.113.10:89/WebServer/WebServerApi.ashx/BugCurOrCha", params,  new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {		
					prodialog.demissDialog();
					String code = responseInfo.result;	
					Gson gson = new Gson();
					BaseInfo bi = gson.fromJson(code,BaseInfo.class);
					// On 2002 the results are cleared and the last query rerun so the list
					// reflects the purchase, then the course page opens.
					if(bi.ErrCode.equals("2002")){
						list.clear();
						if(mAdapter!=null) mAdapter.notifyDataSetChanged();
						autoSearch(name);	
						Toast.makeText(mContext, bi.ErrMsg, Toast.LENGTH_SHORT).show();
						mContext.startActivity(new Intent(mContext,VedioWebActivity.class)
						.putExtra("url", cInfo.PhonePage+"&uid="+Uid)
						.putExtra("title", "在线课程"));
					}else{	
						new ShowCommonDialog().showNoticeDialog(bi.ErrMsg, mContext);
					}
					}
				@Override
				public void onFailure(HttpException error, String msg) {		
					prodialog.demissDialog();
				}
				});
				}	
		}
		/** 添加列表 */
	private void refreshData(List<ClassInfo> mList) {
		// Appends rather than replaces, so callers clear list first. The adapter is built once, on
		// the first results, and holds the field list itself, so later changes need only
		// notifyDataSetChanged.
		list.addAll(mList);
	if (mAdapter == null) {
		mAdapter = new SearchAdapter(mContext,list,type);
		listView.setAdapter(mAdapter);
		} else {
		mAdapter.notifyDataSetChanged();
		}
	}
}
