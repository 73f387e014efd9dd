/*
 * Shows forum categories in a grid. onCreate shows a progress dialog, and init requests the
 * category list from GetForumType with no parameters. On an OK reply the list field is replaced
 * with the returned Data and a MyAdapter is bound to it; an empty list produces a toast instead.
 * Tapping a cell opens DiscussionListActivity with that category's FTID and FTName as "fid" and
 * "title".
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.bean.DiscussionInfo;
import com.lordalix.bean.DiscussionInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class DiscussionActivity extends Activity {
	@ViewInject(R.id.gridView)
	GridView gridView;
	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	private Context mContext;
	ProgressDialog progressDialog;
	/**
	 * Starts empty and is replaced wholesale by the server reply; the adapter and the click
	 * listener both read this field at call time.
	 */
	List<DiscussionInfo> list=new ArrayList<DiscussionInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discussion_layout);
		ViewUtils.inject(this);
		mContext=this;
		progressDialog=new ProgressDialog(mContext);
		progressDialog.showDialog();
		init();
	}
	private void init() {
		tv_title.setText(R.string.tlq_str);
		img_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			        long id) {
				// Position indexes the same list the adapter displays, so the tapped cell and the
				// looked-up category match.
				DiscussionInfo info=list.get(position);
				mContext.startActivity(new Intent(mContext, DiscussionListActivity.class)
				.putExtra("fid", info.FTID)
				.putExtra("title", info.FTName));
			}
		});
		getTypes();
	}
	private void getTypes()
	{
		if (Tools.checkNetwork(mContext)) {
		HttpUtils httpUtils=Tools.getHttpUtilsInstance();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.86:89/WebServer/WebServerApi.ashx/GetForumType", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.demissDialog();
				String code=responseInfo.result;
				LogUtils.i("code+"+code);
				Gson gson=new Gson();
				DiscussionInfoTotal dit=gson.fromJson(code,DiscussionInfoTotal.class );
				if(dit.ErrCode.equals(Constant.RESULT_CODE.OK))
				{
					// Reassigning the field rather than copying into it works because MyAdapter
					// reads the outer field on every call.
					list=dit.Data;
					if(list.size()==0)
					{
						Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
					}else{
						gridView.setAdapter(new MyAdapter());
					}
				}else{
					new ShowCommonDialog().showNoticeDialog(dit.ErrMsg, mContext);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request only closes the dialog, leaving the grid without an adapter.
				progressDialog.demissDialog();
			}
		});
		}else{progressDialog.demissDialog();}
	}
	private class MyAdapter extends BaseAdapter
	{
	
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every item id is 0, so callers must use position, as the click listener does.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates item_descussion only when no recycled view is offered, caching its TextView
			// in a ViewHolder tag so reused cells skip findViewById.
			if(null==convertView)
			{
				holder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_descussion, null);
				holder.name=(TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			DiscussionInfo di=(DiscussionInfo) getItem(position);
			holder.name.setText(di.FTName);
			return convertView;
		}
		
	}
	class ViewHolder
	{
		TextView name;
	}
}
