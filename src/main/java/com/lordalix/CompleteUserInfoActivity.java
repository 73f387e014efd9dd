/*
 * Collects a user's profile fields (introduction, sex, department, city, age) and posts them to
 * the server. Each field tap either opens a child screen with startActivityForResult, using
 * request codes 1 to 4, or shows an action sheet for sex. onActivityResult and onOtherButtonClick
 * write the chosen text both to the view and to one of the string fields, and uploadInfo later
 * reads those fields, so a field the user never set is still null when added to the request. On a
 * success code the screen closes and MenuActivity opens; otherwise the server's message is shown
 * in a dialog.
 */
package com.lordalix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.bean.BaseInfo;
import com.lordalix.bean.UserInfo;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.MyDialog;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.Tools;
import com.lordalix.view.ActionSheet;

public class CompleteUserInfoActivity extends FragmentActivity implements ActionSheet.ActionSheetListener{
	@ViewInject(R.id.tv_title)
	TextView tv_title;	
	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	@ViewInject(R.id.pi_content)
	TextView pi_content;
	@ViewInject(R.id.sex_content)
	TextView sex_content;
	@ViewInject(R.id.ks_content)
	TextView ks_content;
	@ViewInject(R.id.city_content)
	TextView city_content;
	@ViewInject(R.id.age_content)
	TextView age_content;
	@ViewInject(R.id.summit)
	TextView summit;
	Context mContext;
	ProgressDialog proDialog;
	MyDialog dialog;
	/**
	 * Last chosen values for remark, sex, age, department and city; they start null and are set
	 * only by onActivityResult or onOtherButtonClick.
	 */
	String iStr,sStr,aStr,kStr,cStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_compelete_layout);
		// Injection has to follow setContentView so the annotated fields resolve against the
		// inflated layout before init touches them.
		ViewUtils.inject(this);
		init();
	}
	private void init()
	{
		mContext=this;
		proDialog=new ProgressDialog(mContext);
		tv_title.setText("个人信息");
		img_bk.setOnClickListener(mClickListener);
		pi_content.setOnClickListener(mClickListener);
		sex_content.setOnClickListener(mClickListener);
		ks_content.setOnClickListener(mClickListener);
		city_content.setOnClickListener(mClickListener);
		age_content.setOnClickListener(mClickListener);
		summit.setOnClickListener(mClickListener);
	}
	/**
	 * One listener is shared by every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener mClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_bk:
				// Back closes this screen and explicitly starts MenuActivity instead of returning
				// to whatever was below it.
				finish();				
				startActivity(new Intent(CompleteUserInfoActivity.this, MenuActivity.class));
				break;
			case R.id.pi_content:
				// Request codes 1 to 4 are matched in onActivityResult as introduction,
				// department, city and age, so the two switches must stay in step.
				startActivityForResult(new Intent(mContext, UserInfioIntroduceActivity.class), 1);
				break;
			case R.id.sex_content:
				// The action-sheet style is applied to the activity theme before the sheet is
				// built.
				CompleteUserInfoActivity.this.setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet();
				break;
			case R.id.ks_content:
				startActivityForResult(new Intent(mContext, AddUserInfoActivity.class).putExtra("title", "科室"), 2);
				break;
			case R.id.city_content:
				startActivityForResult(new Intent(mContext, AddUserInfoActivity.class).putExtra("title", "城市"), 3);
				break;
			case R.id.age_content:
				startActivityForResult(new Intent(mContext, AddUserInfoActivity.class).putExtra("title", "年龄"), 4);
				break;
			case R.id.summit:
				uploadInfo();
				break;
			default:
				break;
			}
		}
	};
	public void showActionSheet() {
		// onOtherButtonClick acts only on indexes 1 and 2, so the first title works as a label and
		// choosing it changes nothing.
		ActionSheet.createBuilder(
				this,
				getSupportFragmentManager()).setCancelButtonTitle("取消")
				.setOtherButtonTitles("选择性别", "男", "女")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	/**
	 * Dismissing or cancelling keeps whatever sex was chosen before.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 1:
			sex_content.setText("男");
			sStr="男";
			break;
		case 2:
			sex_content.setText("女");
			sStr="女";
			break;
		default:
			break;
		}
	
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A child screen closed without a result can return no intent, so the extra is read only
    	// when one exists.
    	if(null!=data)
    	{
    		String str=data.getStringExtra("str");
    		if(resultCode==RESULT_OK)
    		{
    			switch (requestCode) {
				case 1:
					pi_content.setText(str);
					iStr=str;
					break;
				case 2:
					ks_content.setText(str);
					kStr=str;
					break;
				case 3:
					city_content.setText(str);
					cStr=str;
					break;
				case 4:
					// The view always shows the 岁 suffix exactly once: a returned "30" is shown as
					// "30岁", while "30岁" is shown unchanged.
					if(str.contains("岁"))
					{
						age_content.setText(str);
						
					}else 
					{
						age_content.setText(str+"岁");
					}
					// The raw returned text is stored either way, so the suffix affects only the
					// display, not the uploaded Age.
					aStr=str;
					break;

				default:
					break;
				}
    		}
    	}
    }
    
    private void uploadInfo()
    {
    	// The progress dialog is dismissed on every later path: no network, request success, and
    	// request failure.
    	proDialog.showDialog();
		
    	UserInfo userInfo=GetUserInfoObject.getObject(mContext);
    	LogUtils.i("Uid="+userInfo.UID);
		RequestParams params=new RequestParams();
		params.addBodyParameter("UID", userInfo.UID);
		params.addBodyParameter("Remark", iStr);
		params.addBodyParameter("Sex", sStr);
		params.addBodyParameter("Office", kStr);
		params.addBodyParameter("City_CID", cStr);
		params.addBodyParameter("Age", aStr);
		// The image list is always sent as an empty JSON array.
		params.addBodyParameter("ImgList", "[]");
		if (Tools.checkNetwork(mContext)) {
		HttpUtils httpUtils=Tools.getHttpUtilsInstance();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.86:89/WebServer/WebServerApi.ashx/UpdateUserInfo", params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				proDialog.demissDialog();	
				String code=responseInfo.result;
				LogUtils.i("code="+code);

				Gson gson=new Gson();
				BaseInfo bi=gson.fromJson(code, BaseInfo.class);				
				// Anything but the OK result code keeps the user here and shows ErrMsg.
				if(bi.ErrCode.equals(Constant.RESULT_CODE.OK))
				{			
					finish();
					
					startActivity(new Intent(CompleteUserInfoActivity.this, MenuActivity.class));
								
				}else{
					showNoticeDialog(bi.ErrMsg);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				proDialog.demissDialog();	
			}
		});
		}else{proDialog.demissDialog();	}
    }
	/**
	 * Builds a notice dialog whose two buttons both just dismiss it; it is kept in a field so the
	 * click listeners can reach it.
	 */
	private void showNoticeDialog(String ms)
    {
    	View dialog_layout=getLayoutInflater().inflate(R.layout.notice_dialog_layout, null);
    	dialog=new MyDialog(this, 0, 0, dialog_layout, R.style.dialog);
    	dialog.show();
    	TextView ok=(TextView) dialog_layout.findViewById(R.id.ok);
    	TextView message=(TextView) dialog_layout.findViewById(R.id.dialog_cotent);
    	TextView cancle=(TextView) dialog_layout.findViewById(R.id.cancle);
    	message.setText(ms);
    	ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
    	cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    }
}
