/*
 * Builds the "my" tab: four rows open PersonCenterActivity, CZActivity, SeekHistoryActivity and
 * SettingUserInfoActivity, and an exit label asks for confirmation before logging out.
 * onCreateView inflates the layout, stores the hosting activity as mContext and wires one shared
 * click listener through initView. Each onResume posts the current user's UID to the server and,
 * when the reply carries the OK code, shows the returned balance in xb_count. mContext must be set
 * before any click or refresh, since both the listener and the request read it.
 */
package com.lordalix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordalix.CZActivity;
import com.lordalix.PersonCenterActivity;
import com.lordalix.R;
import com.lordalix.SeekHistoryActivity;
import com.lordalix.SettingUserInfoActivity;
import com.lordalix.bean.XBInfo;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.MyDialog;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.Tools;

/**
 * 我的fragment
 * 
 * 
 */
public class MyFragment extends Fragment {
	/**
	 * Filled in initView; the field re_lljl holds the view with id re_lajl and re_xgsz the one
	 * with id re_sz, so field names and ids differ.
	 */
	RelativeLayout re_wdzy, re_cz, re_lljl, re_xgsz;
	TextView exit, xb_count;
	/**
	 * Set to the hosting activity in onCreateView; the click listener, the dialog and getXBInfo
	 * all use it to start screens and read the stored user.
	 */
	Context mContext;
	/**
	 * One listener serves all five clickable views by switching on the view id; an unmatched id
	 * falls to default and does nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_wdzy:
				// The profile screen receives the current user's UID under the key "id", the same
				// key NearbyFrgt uses to open another user's profile.
				Bundle bundle = new Bundle();
				bundle.putString("id",GetUserInfoObject.getObject(mContext).UID);
				mContext.startActivity(new Intent(mContext,
						PersonCenterActivity.class).putExtras(bundle));
				break;
			case R.id.re_cz:
				mContext.startActivity(new Intent(mContext, CZActivity.class));
				break;
			case R.id.re_lajl:
				mContext.startActivity(new Intent(mContext,
						SeekHistoryActivity.class));
				break;
			case R.id.re_sz:
				mContext.startActivity(new Intent(mContext,
						SettingUserInfoActivity.class));
				break;
			case R.id.exit:
				// Exit does not log out here; only the dialog's ok button does.
				showNoticeDialog("确定要退出吗？", mContext);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view.
		View view = inflater.inflate(R.layout.frag_wd_layout, null);
		// Assigned before initView, so it is ready when the listener first fires.
		mContext = getActivity();
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View view) {
		re_wdzy = (RelativeLayout) view.findViewById(R.id.re_wdzy);
		re_cz = (RelativeLayout) view.findViewById(R.id.re_cz);
		re_lljl = (RelativeLayout) view.findViewById(R.id.re_lajl);
		re_xgsz = (RelativeLayout) view.findViewById(R.id.re_sz);
		exit = (TextView) view.findViewById(R.id.exit);
		xb_count = (TextView) view.findViewById(R.id.xb_count);
		re_wdzy.setOnClickListener(mOnClickListener);
		re_cz.setOnClickListener(mOnClickListener);
		re_lljl.setOnClickListener(mOnClickListener);
		re_xgsz.setOnClickListener(mOnClickListener);
		exit.setOnClickListener(mOnClickListener);
	}

	/**
	 * Holds the latest dialog so the ok and cancel handlers can dismiss it; each showNoticeDialog
	 * call replaces it.
	 */
	MyDialog dialog;
	/**
	 * Shows ms in a confirmation dialog; the parameter mContext shadows the field of the same
	 * name.
	 */
	public void showNoticeDialog(String ms,final Context mContext) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.notice_dialog_layout, null);
		dialog = new MyDialog(mContext, 0, 0, view, R.style.dialog);
		dialog.show();
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView message = (TextView) view.findViewById(R.id.dialog_cotent);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		message.setText(ms);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Logging out clears the isLogin flag, dismisses the dialog, broadcasts an intent
				// with action "exit" for any receiver registered for it, then calls the
				// application's logout with null.
				SharedPreUtils.setBoolean(mContext, "isLogin", false);
				dialog.dismiss();
				mContext.sendBroadcast(new Intent("exit"));
				DemoApplication.getInstance().logout(null);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Fetching in onResume refreshes the balance each time the fragment comes back to the
		// front, including return from any screen it opened.
		getXBInfo();
	}
	/**
	 * Last balance text received; it is only used to build the label.
	 */
	private String xbStr;
	private void getXBInfo() {
		RequestParams params = new RequestParams();
		// The request body carries only the current user's UID.
		params.addBodyParameter("UID", GetUserInfoObject.getObject(mContext).UID);
		Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetUserMoney", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String code = arg0.result;
				Gson gson = new Gson();
				XBInfo bi = gson.fromJson(code, XBInfo.class);
				// A null parse result or a non-OK ErrCode leaves the label as it was; for example
				// Data "120" is shown as "120 学币".
				if (bi != null && Constant.RESULT_CODE.OK.equals(bi.ErrCode)) {
					xbStr = bi.Data;
					xb_count.setText(xbStr + " 学币");
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
}
