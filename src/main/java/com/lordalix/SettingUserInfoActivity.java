/*
 * Lets the user edit their profile fields (remark, sex, office, city, age, name and head image)
 * and submit them to a web API. init copies the stored UserInfo into the labels and into a set of
 * working String fields. Each row's click opens either an ActionSheet or a child activity, and the
 * result overwrites the matching working field. The shared int type tells onOtherButtonClick and
 * onActivityResult whether a result belongs to the sex or text-edit flow (1) or to the head-image
 * flow (2). Submitting uploads the cropped image first when one exists, then posts all the fields,
 * and on success writes them back into the "userinfo" preference JSON.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.bean.BaseInfo;
import com.lordalix.bean.FileInfoTotal;
import com.lordalix.bean.UserInfo;
import com.lordalix.bean.UserInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.MyDialog;
import com.lordalix.utils.PictureUtil;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;
import com.lordalix.view.ActionSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingUserInfoActivity extends FragmentActivity implements
		ActionSheet.ActionSheetListener {

	@ViewInject(R.id.user_head)
	private ImageView user_head;

	@ViewInject(R.id.nickName_et)
	private TextView nickName_et;

	@ViewInject(R.id.ln_jianjie)
	LinearLayout ln_jianjie;

	@ViewInject(R.id.ln_ks)
	LinearLayout ln_ks;

	@ViewInject(R.id.ln_city)
	LinearLayout ln_city;

	@ViewInject(R.id.ln_age)
	LinearLayout ln_age;

	@ViewInject(R.id.ln_sex)
	LinearLayout ln_sex;

	@ViewInject(R.id.pi_content)
	TextView pi_content;

	@ViewInject(R.id.ks_content)
	TextView ks_content;

	@ViewInject(R.id.summit)
	TextView summit;

	@ViewInject(R.id.sex_content)
	TextView sex_content;

	@ViewInject(R.id.age_content)
	TextView age_content;

	@ViewInject(R.id.city_content)
	TextView city_content;

	@ViewInject(R.id.nicheng)
	LinearLayout nicheng;

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.img_bk)
	ImageView img_bk;

	/**
	 * Selects how callbacks read their input: 1 means the sex sheet or a text-edit result, and 2
	 * means the camera, gallery and crop chain. Every click resets it, so a result is read in the
	 * mode of the row clicked last.
	 */
	int type = 1;
	Context mContext;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request code for the crop result in mode 2. In mode 1 the age editor also uses code 4, and
	 * only the type field keeps the two apart.
	 */
	public static final int PHOTORESOULT = 4;

	ProgressDialog proDialog;

	/**
	 * Working copies of the profile, seeded in init and overwritten by picker and editor results.
	 * uploadInfo sends these fields, not the label text.
	 */
	String headImg;
	String remark;
	String sex;
	String office;
	String cityId;
	String userName;
	String age;
	/**
	 * Cropped head image; when it is non-null, submit takes the file-upload path before posting
	 * the fields.
	 */
	Bitmap bitmap_new;
	
	MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_completeuserinfo_layout);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		mContext = this;
		// Sex and Age are dereferenced directly below, so this code expects the stored object to
		// carry non-null values for them.
		UserInfo info = GetUserInfoObject.getObject(mContext);
		proDialog = new ProgressDialog(mContext);
		tv_title.setText("修改设置");
		img_bk.setOnClickListener(mClickListener);
		summit.setOnClickListener(mClickListener);
		user_head.setOnClickListener(mClickListener);
		ln_jianjie.setOnClickListener(mClickListener);
		ln_age.setOnClickListener(mClickListener);
		ln_city.setOnClickListener(mClickListener);
		ln_ks.setOnClickListener(mClickListener);
		ln_sex.setOnClickListener(mClickListener);
		nicheng.setOnClickListener(mClickListener);
		pi_content.setText(info.Remark);
		// The codes "1" and "2" show as 男 and 女, and any other value shows as is. After a save,
		// Sex holds the character chosen in the sheet (for example 男), so the next init reaches
		// the third branch and shows it unchanged.
		sex_content.setText(info.Sex.equals("1") ? "男" : info.Sex.equals("2") ? "女" : info.Sex);
		ks_content.setText(info.Office);
		city_content.setText(info.City_CID);
		nickName_et.setText(info.UName);
		headImg = info.HeadImg;
		remark = info.Remark;
		sex = info.Sex;
		office = info.Office;
		cityId = info.City_CID;
		userName = info.UName;
		age = info.Age;
		if(!TextUtils.isEmpty(headImg)){
			BitmapUtils utils = new BitmapUtils(mContext);
			utils.display(user_head, headImg);
		}
		
		// The 岁 suffix is added only for display and only when missing: "30" shows as "30岁", and
		// "30岁" stays as it is. The age field keeps the raw value.
		if(info.Age.contains("岁")){
			age_content.setText(info.Age);
		}else{
			age_content.setText(info.Age+"岁");
		}

	}

	/**
	 * The first entry of each sheet's other buttons is a heading-like label at index 0, so the
	 * real choices sit at indexes 1 and 2, matching the cases in onOtherButtonClick.
	 */
	public void showActionSheet() {
		if (type == 1) {
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("选择性别", "男", "女")
					.setCancelableOnTouchOutside(true).setListener(this).show();
		} else if (type == 2) {
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("选择", "拍照", "相册")
					.setCancelableOnTouchOutside(true).setListener(this).show();
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (type == 1) {
			switch (index) {
			case 1:
				// Sex is stored as the displayed character rather than as the "1" or "2" code that
				// init decodes.
				sex = "男";
				sex_content.setText("男");
				break;
			case 2:
				sex = "女";
				sex_content.setText("女");
				break;
			default:
				break;
			}
		} else if (type == 2) {
			switch (index) {
			case 1:

				// The camera is used only when external storage is mounted, because it writes the
				// full photo to qimg.jpg there. onActivityResult reads that file back under
				// request code 1.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"qimg.jpg")));
					startActivityForResult(intent, 1);

				} else {

					ShowCommonDialog showCommonDialog = new ShowCommonDialog();
					showCommonDialog.showNoticeDialog("未检测到SD卡", mContext);

				}

				break;

			case 2:

				// Request code 2 lets onActivityResult pass the picked image Uri on to the crop
				// step.
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
				pickIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(pickIntent, 2);

				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so cancelling an editor or picker leaves the
		// fields as they were.
		if (resultCode == RESULT_OK) {
			if (type == 1) {
				if (data != null) {
					// The editors return their text in the "str" extra. Codes 1 to 5 are the ones
					// mClickListener assigns to remark, office, city, age and name.
					String value = data.getStringExtra("str");
					switch (requestCode) {
					case 1:
						// 个人简介
						pi_content.setText(value);
						remark = value;
						break;
					case 2:
						// 科室
						ks_content.setText(value);
						office = value;
						break;
					case 3:
						//城市
						city_content.setText(value);
						cityId = value;
						break;
					case 4:
						//年龄
						if(value.contains("岁")){
							age_content.setText(value);
						}else{
							age_content.setText(value+"岁");
						}
						age = value;
						break;
					case 5:
						//昵称
						nickName_et.setText(value);
						userName=value;
						break;
					default:
						break;
					}
				}
			} else if (type == 2) {

				// The camera result carries no usable data because the photo went to the
				// EXTRA_OUTPUT file, so the crop is started from that file instead.
				if (requestCode == 1) {

					File picture = new File(
							Environment.getExternalStorageDirectory()
									+ "/qimg.jpg");

					startPhotoZoom(Uri.fromFile(picture));

				}

				if (data != null) {

					if (requestCode == 2) {

						startPhotoZoom(data.getData());

					}

					// The crop returns its bitmap inline because startPhotoZoom sets return-data.
					// The scaled result is only previewed here and is uploaded later, on submit.
					if (requestCode == PHOTORESOULT) {

						Bundle bundle = data.getExtras();
						if (bundle != null) {
							Bitmap bitmap = bundle.getParcelable("data");
							bitmap_new = PictureUtil.imageZoom(bitmap, 15.0);
							user_head.setImageBitmap(bitmap_new);

						}
					}
				}
			}
		}
	}

	/**
	 * Saves bitmap_new as a quality-100 JPEG to zoomHead.jpg and posts it as the "file" body part.
	 * On success the first returned FileUrl becomes headImg and uploadInfo continues the chain.
	 * Each failure path here dismisses the progress dialog that submit opened.
	 */
	private void upLoadFile() {

		File zoomHead = new File(Environment.getExternalStorageDirectory()
				+ "/zoomHead.jpg");
		try {
			FileOutputStream out = new FileOutputStream(zoomHead);
			bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			proDialog.demissDialog();
			showNoticeDialog("未检测到SD卡");
			return;
		}

		RequestParams params = new RequestParams();

		params.addBodyParameter("file", zoomHead);
		if (Tools.checkNetwork(mContext)) {
			Tools.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:89/WebServer/WebServerApi.ashx/UplodFile", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							proDialog.demissDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String code = responseInfo.result;
							LogUtils.i("code" + code);
							Gson gson = new Gson();
							FileInfoTotal fit = gson.fromJson(code,
									FileInfoTotal.class);
							// Success requires a parsed reply whose ErrCode equals
							// Constant.RESULT_CODE.OK and a Data list with at least one entry. A
							// null parse falls back to a generic network message.
							if (fit != null && Constant.RESULT_CODE.OK.equals(fit.ErrCode)) {
								headImg = fit.Data.get(0).FileUrl;
								uploadInfo();
							} else {
								proDialog.demissDialog();
								showNoticeDialog(fit != null ? fit.ErrMsg : "网络状况不佳，请检查网络！");
							}
						}
					});
		} else {
			proDialog.demissDialog();
		}
	}

	/**
	 * Starts the system crop action on the image with aspect 1:1, output 200 by 300, and the
	 * bitmap returned in the intent. The result comes back under PHOTORESOULT while type is still
	 * 2.
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	private void uploadInfo() {
		// UID is taken from the stored user info, and every other field comes from the working
		// copies. ImgList is always sent empty.
		UserInfo info = GetUserInfoObject.getObject(mContext);
		LogUtils.i("Uid=" + info.UID);
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", info.UID);
		params.addBodyParameter("Remark", remark);
		params.addBodyParameter("Sex", sex);
		params.addBodyParameter("Office", office);
		params.addBodyParameter("City_CID", cityId);
		params.addBodyParameter("Age", age);
		params.addBodyParameter("UName", userName);
		params.addBodyParameter("HeadImg", headImg);
		params.addBodyParameter("ImgList", "");
		if (Tools.checkNetwork(mContext)) {
			Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:89/WebServer/WebServerApi.ashx/UpdateUserInfo", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							proDialog.demissDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The dialog is dismissed first, so it closes whether the reply
							// succeeds or fails.
							proDialog.demissDialog();
							String code = responseInfo.result;
							LogUtils.i("code=" + code);
							Gson gson = new Gson();
							BaseInfo bi = gson.fromJson(code, BaseInfo.class);
							if (bi != null && Constant.RESULT_CODE.OK.equals(bi.ErrCode)) {
								// 更新，保存数据
								String json = SharedPreUtils.getInfo(mContext,
										"userinfo");
								UserInfoTotal uit = gson.fromJson(json,
										UserInfoTotal.class);
								UserInfo info = uit.Data;
								info.Remark = remark;
								info.Sex = sex;
								info.Office = office;
								info.City_CID = cityId;
								info.Age = age;
								info.UName =userName;
								info.HeadImg = headImg;
								String sjson = gson.toJson(uit);
								SharedPreUtils.setInfo(mContext, "userinfo",
										sjson);
								Toast.makeText(mContext, bi.ErrMsg,
										Toast.LENGTH_SHORT).show();

								finish();
							} else {
								showNoticeDialog(bi != null ? bi.ErrMsg : "网络状况不佳，请检查网络！");
							}
						}
					});
		} else {
			proDialog.demissDialog();
		}

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			type = 1; // edit screens answer as type 1; only user_head sets 2
			switch (v.getId()) {

			case R.id.img_bk:

				// Back finishes this screen and opens MenuActivity explicitly rather than
				// returning to the previous screen.
				finish();
				startActivity(new Intent(SettingUserInfoActivity.this,
						MenuActivity.class));

				break;

			case R.id.summit:

				// The dialog opened here is closed by whichever callback or offline branch ends
				// the upload chain.
				proDialog.showDialog();
				if (bitmap_new == null) {
					uploadInfo();
				} else {
					upLoadFile();
				}

				break;

			case R.id.ln_jianjie:

				Intent intent_jianJie = new Intent(mContext,
						UserInfioIntroduceActivity.class);
				startActivityForResult(intent_jianJie, 1);

				break;

			case R.id.nicheng:
				
				Intent intent_nicheng = new Intent(mContext,
						AddUserInfoActivity.class).putExtra("title", "昵称");
				startActivityForResult(intent_nicheng, 5);
				
				break;

			case R.id.user_head:
				type = 2;

				// The theme is set before the sheet is built so that the ActionSheet picks up its
				// style.
				setTheme(R.style.ActionSheetStyleIOS7);

				showActionSheet();
				break;
			case R.id.ln_sex:
				type = 1;

				setTheme(R.style.ActionSheetStyleIOS7);

				showActionSheet();

				break;
			case R.id.ln_ks:
				Intent intent_ks = new Intent(mContext, AddUserInfoActivity.class)
						.putExtra("title", "科室");
				startActivityForResult(intent_ks, 2);
				break;
			case R.id.ln_city:
				Intent intent_city = new Intent(mContext, AddUserInfoActivity.class)
						.putExtra("title", "城市");
				startActivityForResult(intent_city, 3);
				break;
			case R.id.ln_age:
				Intent intent_age = new Intent(mContext, AddUserInfoActivity.class)
						.putExtra("title", "年龄");
				startActivityForResult(intent_age, 4);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a one-message dialog from a layout. The field holds the latest dialog so both buttons
	 * can dismiss it.
	 */
	private void showNoticeDialog(String ms) {
		View view = getLayoutInflater().inflate(R.layout.notice_dialog_layout,
				null);
		dialog = new MyDialog(this, 0, 0, view, R.style.dialog);
		dialog.show();
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView message = (TextView) view.findViewById(R.id.dialog_cotent);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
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
