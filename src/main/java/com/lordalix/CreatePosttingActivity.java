/*
 * Composes a forum post for the board whose id arrives in the "fid" extra, optionally with one
 * picture from the camera or gallery. A chosen picture is decoded downsampled, passed through
 * PictureUtil.imageZoom and kept in bitmap_new. The publish button calls summit directly when
 * there is no picture; otherwise it calls upLoadFile, which writes the bitmap to a JPEG, uploads
 * it, stores the returned URL in imgStr and then calls summit. summit posts the user id, board id,
 * text and image URL, and on success opens DiscussionListActivity.
 */
package com.lordalix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lordalix.bean.FileInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.PictureUtil;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;
import com.lordalix.view.ActionSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreatePosttingActivity extends FragmentActivity implements ActionSheet.ActionSheetListener {
	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	@ViewInject(R.id.tv_right)
	TextView tv_right;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.add_pic)
	ImageView add_pic;
	@ViewInject(R.id.pic)
	ImageView pic;
	@ViewInject(R.id.et_content)
	EditText et_content;
	Context mContext;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	ProgressDialog progressDialog;
	/**
	 * Non-null only after a picture has been picked; it decides which path the publish button
	 * takes.
	 */
	Bitmap bitmap_new;
	/**
	 * Stays empty until an upload succeeds, so a text-only post sends an empty CImg.
	 */
	String imgStr="";
	String fid,cStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_postting_layout);
		ViewUtils.inject(this);
		init();
	}
	private void init()
	{
		mContext=this;
		progressDialog=new ProgressDialog(mContext);
		fid=getIntent().getStringExtra("fid");
		tv_title.setText("发帖");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("发表");
		
		img_bk.setOnClickListener(mClickListener);
		add_pic.setOnClickListener(mClickListener);
		tv_right.setOnClickListener(mClickListener);
	}
	private View.OnClickListener mClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_bk:
				finish();
				break;
			case R.id.add_pic:
				CreatePosttingActivity.this.setTheme(R.style.ActionSheetStyleIOS7);
				showActionSheet();
				break;
			case R.id.tv_right:
				// The dialog shown here is dismissed by whichever step ends the upLoadFile/summit
				// chain, including the empty-text, storage-error, no-network and request-failure
				// exits.
				progressDialog.showDialog();
				if(null!=bitmap_new)
				{
					upLoadFile();
				}else{
					summit();
				}
				break;
			default:
				break;
			}
		}
	};

	public void showActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("选择", "拍照", "相册")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 1:
			// The camera path writes its photo to a fixed file in the external storage root, so it
			// is offered only when that storage is mounted.
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera saves to the given file and the returned intent can
				// be null, which is why request code 1 is handled before the null check in
				// onActivityResult.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "qimg.jpg")));
				startActivityForResult(intent,1);
			}else{
				new ShowCommonDialog().showNoticeDialog("未检测到SD卡", mContext);
			}
			break;
		case 2:
			Intent getImage=new Intent(Intent.ACTION_GET_CONTENT,null);
			// The gallery pick uses request code 2; its result carries the content Uri that is
			// resolved to a file path.
			getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			startActivityForResult(getImage,2);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK)
		{
			if(requestCode==1)
			{
				File picture=new File(Environment.getExternalStorageDirectory()+"/qimg.jpg");
				BitmapFactory.Options op=new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of each dimension, so a 4000x3000 photo
				// becomes 1000x750 before imageZoom.
				op.inSampleSize = 4;
				Bitmap bitmap = PictureUtil.imageZoom(BitmapFactory.decodeFile(picture.getAbsolutePath(), op), 350);
				bitmap_new=bitmap;
				pic.setVisibility(View.VISIBLE);
				pic.setImageBitmap(bitmap);
			}
			if (null!= data) {
				if(requestCode==2)
				{
					ContentResolver resolver = getContentResolver();  
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };  
					// Asks only for the file-path column and only for JPEG or PNG rows; if nothing
					// matches, the cursor is closed and the earlier picture, if any, is kept.
					Cursor cursor = resolver.query(originalUri, proj, MediaStore.Images.Media.MIME_TYPE + "=? or "+MediaStore.Images.Media.MIME_TYPE + "=?",  
				            new String[] { "image/jpeg", "image/png" }, null);  
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		            if (!cursor.moveToFirst()) {
		            	cursor.close();
		            	return;
		            }
		            String path = cursor.getString(column_index);  
		            cursor.close();
		            File picture=new File(path);
		            BitmapFactory.Options op=new BitmapFactory.Options();
		            // The gallery path uses sample size 3 and an imageZoom argument of 100, unlike
		            // the camera path's 4 and 350.
		            op.inSampleSize = 3;
		            Bitmap bitmap = PictureUtil.imageZoom(BitmapFactory.decodeFile(picture.getAbsolutePath(), op),100);
		            bitmap_new=bitmap;
		            pic.setVisibility(View.VISIBLE);
					pic.setImageBitmap(bitmap);
				}
			}
		}
	}
	private void summit()
	{
		// Empty text is rejected before any network call.
		cStr=et_content.getText().toString();
		if(TextUtils.isEmpty(cStr))
		{
			progressDialog.demissDialog();
			new ShowCommonDialog().showNoticeDialog("发表内容不能为空！", mContext);
		}else{
		if (Tools.checkNetwork(mContext)) {
		HttpUtils httpUtils=Tools.getHttpUtilsInstance();
		RequestParams params=new RequestParams();
		params.addBodyParameter("UID",GetUserInfoObject.getObject(mContext).UID);
		params.addBodyParameter("FTID",fid);
		params.addBodyParameter("CTxt",cStr);
		params.addBodyParameter("CImg",imgStr);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.86:89/WebServer/WebServerApi.ashx/AddForum", params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressDialog.demissDialog();
				String code=responseInfo.result;
				Gson gson=new Gson();
				BaseInfo bi=gson.fromJson(code, BaseInfo.class);
				if(bi.ErrCode.equals(Constant.RESULT_CODE.OK))
				{
					finish();
					mContext.startActivity(new Intent(mContext, DiscussionListActivity.class));
				}else{
					new ShowCommonDialog().showNoticeDialog(bi.ErrMsg, mContext);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.demissDialog();
				Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
		}else{progressDialog.demissDialog();}
		}
	}
	private void upLoadFile()
	{
		cStr=et_content.getText().toString();
		if(TextUtils.isEmpty(cStr))
		{
			progressDialog.demissDialog();
			new ShowCommonDialog().showNoticeDialog("发表内容不能为空！", mContext);
		}else{
		// The bitmap is re-encoded at JPEG quality 100 into one fixed file that each upload
		// overwrites; any IOException here is reported to the user as missing storage.
		File file_new=new File(Environment.getExternalStorageDirectory()+"/zoomHead.jpg");
		try {
			FileOutputStream out=new FileOutputStream(file_new);
			bitmap_new.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			progressDialog.demissDialog();
			new ShowCommonDialog().showNoticeDialog("未检测到SD卡", mContext);
			return;
		}
		RequestParams params=new RequestParams();
		params.addBodyParameter("file", file_new);
		if (Tools.checkNetwork(mContext)) {
		HttpUtils httpUtils=Tools.getHttpUtilsInstance();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.86:89/WebServer/WebServerApi.ashx/UplodFile", params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String code=responseInfo.result;
				LogUtils.i("code"+code);
				Gson gson=new Gson();
				FileInfoTotal fit=gson.fromJson(code, FileInfoTotal.class);
				// Only the first returned file's URL is used; if ErrCode is not OK, imgStr keeps
				// its previous value and summit still posts. The progress dialog stays up because
				// summit dismisses it.
				if(fit.ErrCode.equals(Constant.RESULT_CODE.OK))
				{
					imgStr=fit.Data.get(0).FileUrl;
				}
				summit();
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.demissDialog();
				Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
		}else{progressDialog.demissDialog();}
		}
	}

}
