/*
 * Registration form with nickname, account, password entered twice, and an optional avatar. The
 * avatar is picked from the camera or gallery through an action sheet. The system crop activity
 * cuts it to 200x200, and the result is held in bitmap_new after PictureUtil.imageZoom. Submit
 * shows a progress dialog. With an avatar, upLoadFile writes and posts a JPEG, stores the returned
 * URL in imgStr and then calls registUser; without one, registUser runs directly. registUser
 * validates the form, posts it with the current location, saves the response and returns RESULT_OK
 * to the caller.
 */
package com.lordalix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.bean.FileInfoTotal;
import com.lordalix.bean.UserInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.PictureUtil;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;
import com.lordalix.view.ActionSheet;
import com.lordalix.view.ActionSheet.ActionSheetListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegistActivity extends FragmentActivity implements
		ActionSheetListener {

	@ViewInject(R.id.re_bk)
	RelativeLayout re_bk;

	@ViewInject(R.id.user_head)
	private ImageView user_head;
	// 用户名
	@ViewInject(R.id.nickName_et)
	private EditText nickName_et;
	// 账号
	@ViewInject(R.id.account_et)
	private EditText account_et;
	// 密码
	@ViewInject(R.id.pwd_et)
	private EditText pwd_et;
	// 重复密码
	@ViewInject(R.id.repwd_et)
	private EditText pwd_repeat;
	// 提交
	@ViewInject(R.id.submit)
	private TextView submit;

	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request code for the crop result. Codes 1 and 2 are used for the camera and the gallery.
	 */
	public static final int PHOTORESOULT = 4;
	// 头像地址
	String imgStr="";
	//账号密码、昵称等
	String  account,nickName,pwd,pwd_re;

	Context mContext;

	// 百度地图定位
	public BDLocation mLocation;
	// 数字加字母6-16位
	String pwdRegEx = "^[0-9a-zA-Z]{6,16}$";
	/**
	 * 账号密码正则方式
	 */
	Pattern pattern;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_regist_layout);
		// 启用注解
		ViewUtils.inject(UserRegistActivity.this);
		// 使用正则方式
		pattern = Pattern.compile(pwdRegEx);
		init();
	}

	private void init() {
		mContext = this;
		progressDialog = new ProgressDialog(mContext);
		re_bk.setOnClickListener(mClickListener);
		submit.setOnClickListener(mClickListener);
		user_head.setOnClickListener(mClickListener);
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_bk:
				UserRegistActivity.this.finish();
				break;
			case R.id.user_head:
				// 拍照或从相册选择
				setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet();
				break;
			case R.id.submit:
				// Shown before either path. Each validation failure and each network outcome below
				// dismisses it again.
				progressDialog.showDialog();
				// 提交注册
				if (bitmap_new != null) {
					// 有图片先上传图片，然后执行提交
					upLoadFile();
				} else {
					// 无图片直接执行提交
					registUser();
				}
				break;
			}
		}
	};
/**
 * Set only by the crop result. A non-null value sends submit down the upload path.
 */
Bitmap bitmap_new;
	/**
	 * 注册用户
	 */
	private void registUser() {
		account = account_et.getText().toString();
		nickName = nickName_et.getText().toString();
		pwd = pwd_et.getText().toString();
		pwd_re = pwd_repeat.getText().toString();
		// TextUtils.isEmpty rejects only null or zero-length text, so fields containing only
		// spaces pass this check and are then caught by the pattern.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(nickName)
				&& !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd_re)) {

			Matcher accountMatcher = pattern.matcher(account);
			if (!accountMatcher.matches()) {
				Toast.makeText(mContext, "账号格式为6-16位英文和数字！", Toast.LENGTH_SHORT).show();
				progressDialog.demissDialog();
			} else {
				Matcher pwdMatcher = pattern.matcher(pwd);
				if(!pwdMatcher.matches()){
					Toast.makeText(mContext, "密码格式为6-16位英文和数字！", Toast.LENGTH_SHORT).show();
					progressDialog.demissDialog();
				}else{
					// Both entries are compared only after the password has already matched the
					// pattern.
					if (pwd.equals(pwd_re)) {
						if (Tools.checkNetwork(mContext)) {
							// Last location fix held by the application object. When it is null,
							// the fixed values 120 and 36 are sent instead.
							mLocation = MyApplication.getInstance().mLocation;
							// 创建一个RequestParams对象
							RequestParams params = new RequestParams();
							// 添加请求参数
							params.addBodyParameter("Uname", nickName);
							params.addBodyParameter("ULoginID", account);
							params.addBodyParameter("ULoginPWD", pwd);
							// 头像地址
							params.addBodyParameter("HeadImg", imgStr);
							// 定位的经纬度
							if (mLocation != null) {
								// GeographyX carries the longitude and GeographyY the latitude.
								// Each double is turned into text by concatenating it with "".
								params.addBodyParameter("GeographyX",
										mLocation.getLongitude() + "");
								params.addBodyParameter("GeographyY",
										mLocation.getLatitude() + "");
							} else {
								params.addBodyParameter("GeographyX", "120");
								params.addBodyParameter("GeographyY", "36");
							}
							Tools.getHttpUtilsInstance().send(HttpMethod.POST,
									"http://203.0.113.10:89/WebServer/WebServerApi.ashx/UserReg", params,
									new RequestCallBack<String>() {

										// 服务器访问成功
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											progressDialog.demissDialog();
											String code = responseInfo.result;
											Gson gson = new Gson();
											UserInfoTotal uit = gson.fromJson(
													code, UserInfoTotal.class);
											// On success the whole raw JSON is saved under
											// "userinfo" and the caller gets type 1. Otherwise the
											// server's ErrMsg is shown and the form stays open.
											if (uit.ErrCode.equals(Constant.RESULT_CODE.OK)) {
												SharedPreUtils
														.setInfo(mContext,
																"userinfo", code);
												setResult(RESULT_OK, new Intent(mContext,AuthorLogin.class).putExtra("type",1));
												finish();
											} else {
												new ShowCommonDialog()
														.showNoticeDialog(
																uit.ErrMsg,
																mContext);
											}
										}

										// 服务器访问失败
										@Override
										public void onFailure(
												HttpException error, String msg) {
											progressDialog.demissDialog();
											Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
										}
									});
						} else {
							progressDialog.demissDialog();
						}
					} else {
						Toast.makeText(mContext, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
						progressDialog.demissDialog();
					}
				
				}
			}
		} else {
			Toast.makeText(mContext, "全部内容为必填内容！", Toast.LENGTH_SHORT).show();
			progressDialog.demissDialog();
		}
	}

	// ActionSheet关闭回调
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	// ActionSheet
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {

		// Index 1 and index 2 match the "拍照" (camera) and "相册" (album) titles.
		switch (index) {
		case 1:
			// 拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to qimg.jpg on external storage instead of
			// returning it. That is why request code 1 reads the file back.
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "qimg.jpg")));
			startActivityForResult(intent, 1);
			break;

		case 2:
			// 相册选择
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT,
					null);
			pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(pickIntent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			// Handled before the null check on data, because a camera started with EXTRA_OUTPUT
			// may return no data intent.
			if (requestCode == 1) {
				// 相机获取图片
				File picture = new File(Environment.getExternalStorageDirectory() + "/qimg.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data != null) {
				if (requestCode == 2) {
					// 相册选取图片
					startPhotoZoom(data.getData());
				}
				// The crop was started with return-data set to true, so the cropped bitmap arrives
				// in the "data" extra.
				if (requestCode == PHOTORESOULT) {
					// 从返回数据中得到bitmap
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						 // The new bitmap replaces any earlier avatar and is what upLoadFile later
						 // writes to disk.
						 bitmap_new = PictureUtil.imageZoom(photo,15.0);
						user_head.setImageBitmap(bitmap_new);
					}
				}
			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square (aspectX and aspectY of 1) cut, 200 by 200
		// pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);

	}

	// 显示actionsheet
	public void showActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("选择", "拍照", "相册")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	/**
	 * 上传头像
	 */
	private void upLoadFile() {
		// Writes the avatar as a quality-100 JPEG to zoomHead.jpg, overwriting any earlier file.
		// An IOException is only printed, and the upload goes ahead with whatever file is there.
		File   zoomHead= new File(Environment.getExternalStorageDirectory() + "/zoomHead.jpg");
			FileOutputStream out;
			try {
				out = new FileOutputStream(zoomHead);
				bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, out) ;
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			RequestParams params = new RequestParams();
			// 添加文件参数 文件名称叫file
			params.addBodyParameter("file", zoomHead);

			if (Tools.checkNetwork(mContext)) {
				Tools.getHttpUtilsInstance().send(HttpMethod.POST,
						"http://203.0.113.10:89/WebServer/WebServerApi.ashx/UplodFile", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String code = responseInfo.result;
								LogUtils.i("code" + code);
								Gson gson = new Gson();
								FileInfoTotal fit = gson.fromJson(code,
										FileInfoTotal.class);
								// 上传成功后保存图片地址
								if (fit.ErrCode.equals(Constant.RESULT_CODE.OK)) {
									imgStr = fit.Data.get(0).FileUrl;
								}
								 registUser();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A failed upload does not register. The dialog closes so the user
								// can submit again.
								progressDialog.demissDialog();
							}
						});
			} else {
				progressDialog.demissDialog();
			}
		}
	}
