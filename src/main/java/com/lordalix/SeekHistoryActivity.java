/*
 * Shows the signed-in user's browsing history of online courses as a list, and opens or sells a
 * course when a row is tapped. onCreate shows a progress dialog, injects the annotated views and
 * calls init. init wires the back button and row clicks, then starts download, and every branch of
 * download dismisses that dialog. The tapped row is kept in cInfo, which the purchase dialog and
 * buyClass read later. A successful purchase reloads the list and opens the course page.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.List;

public class SeekHistoryActivity extends Activity {
	@ViewInject(R.id.img_bk)
	ImageView re_bk;
	@ViewInject(R.id.tv_title)
	TextView title;
	@ViewInject(R.id.pullListView)
	ListView listView;
	Context mContext;
	Boolean flag = false;
	String Uid;
	DecimalFormat df;
	ClassOnlineAdapter mAdapter;
	ClassInfo cInfo;
	/**
	 * Row positions from the list view index into this list, so it must be replaced together with
	 * the adapter, as download does.
	 */
	private List<ClassInfo> tlist = new ArrayList<>();
	ProgressDialog progressDialog;
	MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seekhistory_layout);
		mContext = this;
		ViewUtils.inject(this);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.showDialog();
		init();
	}

	private void init() {
		df = new DecimalFormat("0.00");
		// Read once here and reused in every course page URL and in the purchase request.
		Uid = GetUserInfoObject.getObject(mContext).UID;
		title.setText("浏览记录");
		re_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in a field because the purchase dialog and buyClass need the tapped course
				// after this handler returns.
				cInfo = tlist.get(position);
				// Price must be a numeric string for this parse to succeed.
				double money = Double.valueOf(cInfo.Price);
				// 免费课程直接打开
				if (df.format(money).equals("0.00")) {
					mContext.startActivity(new Intent(mContext,
							VedioWebActivity.class).putExtra("url",
							cInfo.PhonePage + "&uid=" + Uid).putExtra("title",
							"在线课程"));
				} else {
					// A paid course with BState "1" opens directly like a free one, "2" offers a
					// purchase, and any other value does nothing on tap.
					if (cInfo.BState.equals("1")) {
						mContext.startActivity(new Intent(mContext,
								VedioWebActivity.class).putExtra("url",
								cInfo.PhonePage + "&uid=" + Uid).putExtra(
								"title", "在线课程"));
					} else if (cInfo.BState.equals("2")) {
						// The amount uses Double's default text, so a price of 12.5 shows as 12.5,
						// not 12.50.
						showNoticeDialog("此课程一次性购买需要" + money + "学币", mContext);
					}
				}
			}
		});
		download();
	}

	/**
	 * The confirm button buys with type "1", while the cancel button dismisses and still opens the
	 * course page for cInfo.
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
				mContext.startActivity(new Intent(mContext,
						VedioWebActivity.class).putExtra("url",
						cInfo.PhonePage + "&uid=" + Uid).putExtra("title",
						"在线课程"));
			}
		});
	}

	/**
	 * Posts the user's UID and parses the JSON into ClassOnlineInfoTotal. On the OK error code,
	 * its class list replaces tlist and a new adapter. Otherwise ErrMsg is shown in a notice
	 * dialog. Without a network, only the progress dialog is dismissed.
	 */
	private void download() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID",
				GetUserInfoObject.getObject(mContext).UID);
		if (Tools.checkNetwork(mContext)) {
			Tools.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					Constant.User.GetUserInfo,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String code = responseInfo.result;
							progressDialog.demissDialog();
							Gson gson = new Gson();
							ClassOnlineInfoTotal info = gson.fromJson(code,
									ClassOnlineInfoTotal.class);
							if (info.ErrCode.equals(Constant.RESULT_CODE.OK)) {
								List<ClassInfo> list = info.Data.CList;
								if (list.size() == 0 && flag) {
									Toast.makeText(mContext, "没有数据!",
											Toast.LENGTH_SHORT).show();
								}
								tlist = list;
								mAdapter = new ClassOnlineAdapter(mContext,
										list);
								listView.setAdapter(mAdapter);
							} else {
								new ShowCommonDialog().showNoticeDialog(
										info.ErrMsg, mContext);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.demissDialog();
						}
					});
		} else {
			progressDialog.demissDialog();
		}
	}

	/**
	 * Sends type as DBState and cInfo.CID as DBID, so cInfo must already be set by a row click.
	 * Without a network, nothing is sent and no progress dialog appears.
	 */
	private void buyClass(String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", Uid);
		params.addBodyParameter("DBState", type);
		params.addBodyParameter("DBID", cInfo.CID);
		if (Tools.checkNetwork(mContext)) {
			progressDialog.showDialog();
			Tools.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:89/WebServer/WebServerApi.ashx/BugCurOrCha",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressDialog.demissDialog();
							String code = responseInfo.result;
							Gson gson = new Gson();
							BaseInfo bi = gson.fromJson(code, BaseInfo.class);
							// Only this error code is handled as a completed purchase; any other
							// code shows the server's ErrMsg.
							if (bi.ErrCode.equals("2002")) {
								// 刷新数据
								tlist.clear();
								download();
								Toast.makeText(mContext, bi.ErrMsg,
										Toast.LENGTH_SHORT).show();
								mContext.startActivity(new Intent(mContext,
										VedioWebActivity.class).putExtra("url",
										cInfo.PhonePage + "&uid=" + Uid)
										.putExtra("title", "在线课程"));
							} else {
								new ShowCommonDialog().showNoticeDialog(
										bi.ErrMsg, mContext);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.demissDialog();
						}
					});
		}
	}
}
