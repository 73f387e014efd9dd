/*
 * A course sign-up form that charges study coins. The caller passes the course id and the price.
 * Tapping pay first checks the stored login flag, then asks for confirmation in a custom dialog
 * whose OK action depends on the type field. With type 1, OK validates name and phone and posts
 * the sign-up. A 3002 reply switches type to 2 and reopens the dialog, so OK then opens the
 * recharge screen, and other replies show the server message.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lordalix.bean.BaseInfo;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.MyDialog;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportActivity extends Activity{
	@ViewInject(R.id.tv_title) TextView tv_title;
	@ViewInject(R.id.img_bk)ImageView img_bk;
	@ViewInject(R.id.et_name) EditText name; 
	@ViewInject(R.id.et_phone) EditText phone; 
	@ViewInject(R.id.tv_pay) TextView pay; 
	/**
	 * Both come from the launching intent: price is only shown in the confirmation text, and cid
	 * is posted with the request.
	 */
	String price,cid;
	ProgressDialog progressDialog;
	/**
	 * The whole input must match: a 1, one character from the bracket class, then nine digits,
	 * e.g. 13912345678.
	 */
	String phoneRegEx = "1[3|5|7|8|][0-9]{9}";
	MyDialog dialog;
	/**
	 * Selects the dialog's OK action: 1 submits the sign-up, 2 opens recharge. Each pay tap resets
	 * it to 1, so a 2 left by an earlier low-balance reply does not carry over.
	 */
	int type=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activty_report_layout);
		ViewUtils.inject(this);
		img_bk.setOnClickListener(mClickListener);
		pay.setOnClickListener(mClickListener);
		cid = getIntent().getStringExtra("cid");
		price = getIntent().getStringExtra("price");
		progressDialog =new ProgressDialog(this);
		tv_title.setText("报名");
	}
	 private OnClickListener mClickListener =new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.img_bk:
					finish();
					break;
				case R.id.tv_pay:
				// Without the stored login flag the user goes to the login screen and no dialog is
				// shown.
				if(SharedPreUtils.getBoolean(ReportActivity.this, "isLogin")){
					type=1;
					showNoticeDialog("您需要支付"+price+"学币，确定要付费吗？", ReportActivity.this);
				}else{
					startActivity(new Intent(ReportActivity.this,AuthorLogin.class));
				}
					break;
				}
			}
		};
		public void showNoticeDialog(String ms, Context mContext){
			View  view =LayoutInflater.from(mContext).inflate(R.layout.notice_dialog_layout, null);
		  	// This is stored in the field so both button handlers dismiss the same dialog, and
		  	// each call inflates a fresh view and dialog.
		  	dialog =new MyDialog(mContext, 0, 0, view, R.style.dialog);
			dialog.show();	
			TextView  ok =(TextView) view.findViewById(R.id.ok);
			TextView message =(TextView) view.findViewById(R.id.dialog_cotent);
			TextView cancle =(TextView) view.findViewById(R.id.cancle);
			message.setText(ms);
			ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					if(type ==1){
						// The form fields are read when OK is tapped, not when the dialog opened.
						reportActivity(name.getText().toString(),phone.getText().toString());
					}else if(type ==2){
						startActivity(new Intent(ReportActivity.this,CZActivity.class));
					}
					dialog.dismiss();
				}
			});
			cancle.setOnClickListener(new android.view.View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});		
		}
		/**
		 * Returns early with a toast if either field is empty or the phone fails phoneRegEx, so
		 * the progress dialog and request only follow valid input.
		 */
		private void reportActivity(String name,String phone){
			// 手机号判断
			if (!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(phone)) {
				Pattern p = Pattern.compile(phoneRegEx);
				Matcher m = p.matcher(phone);
				boolean b = m.matches();
				if (!b) {
					Toast.makeText(this, "手机号格式不正确！", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				Toast.makeText(this, "所有内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog.showDialog();			
			RequestParams params = new RequestParams();
			params.addBodyParameter("UID", GetUserInfoObject.getObject(this).UID);
			params.addBodyParameter("CID", cid);
			params.addBodyParameter("AUName", name);
			params.addBodyParameter("AUPhone", phone);
			// Without a network, the progress dialog just shown is dismissed and nothing is sent.
			if(Tools.checkNetwork(this)){
				Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:89/WebServer/WebServerApi.ashx/BugOfflineC",params,  new RequestCallBack<String>(){
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressDialog.demissDialog();
							String code = responseInfo.result;
							Gson gson = new Gson();
							BaseInfo bi = gson.fromJson(code,BaseInfo.class);
							// 2002 and any unlisted code both show the server message, and only
							// 3002 (insufficient balance) changes the flow.
							if(bi.ErrCode.equals("2002")){
								new ShowCommonDialog().showNoticeDialog(bi.ErrMsg, ReportActivity.this);
							}else if(bi.ErrCode.equals("3002")){
								// This is set before reopening the dialog so its OK button opens
								// recharge instead of resubmitting.
								type=2;
								showNoticeDialog("余额不足！需要去充值学币吗？",ReportActivity.this);
							}else{
								new ShowCommonDialog().showNoticeDialog(bi.ErrMsg, ReportActivity.this);
						}}	
						
						@Override
						public void onFailure(HttpException error, String msg) {		
							progressDialog.demissDialog();				
							Toast.makeText(ReportActivity.this, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
						}
					});
			}else{progressDialog.demissDialog();}
		}
}
