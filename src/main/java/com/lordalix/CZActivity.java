/*
 * Recharge screen. onClick reads the amount field and formats it to two decimals. getUrl then
 * POSTs the user's UID, the amount and a check string to CreationOrder. Code "2002" opens
 * WebActivity on the returned PayPageUrl; any other reply shows ErrMsg in a notice dialog, or a
 * network message when the reply did not parse.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lordalix.bean.PayInfoTotal;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

import java.text.DecimalFormat;

/**
 * 充值界面
 * 
 * 
 */
public class CZActivity extends Activity {
	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	private EditText cz_et;
	private String UID;
	ProgressDialog progressDialog;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	int n = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cz_layout);
		ViewUtils.inject(this);
		cz_et = (EditText) findViewById(R.id.cz_et);
		UID = SharedPreUtils.getInfo(this, "UID");
		progressDialog = new ProgressDialog(this);
		tv_title.setText("充值");
		img_bk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CZActivity.this.finish();

			}
		});
	}

	/**
	 * 充值
	 * @param view
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cz_tv:
			String num = cz_et.getText().toString().trim();
			String str;
			try {
				double money = Double.valueOf(num);
				DecimalFormat df = new DecimalFormat("#.00");
				str = df.format(money);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请输入正确格式的金额！", Toast.LENGTH_LONG).show();
				return;
			}

			// When offline, nothing is sent and no message is shown. getUrl repeats the check
			// before showing the dialog.
			if(Tools.checkNetwork(this))
			getUrl(str);
			break;

		default:
			break;
		}

	}

	private void getUrl(String num) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("UID", GetUserInfoObject.getObject(this).UID);
		params.addBodyParameter("Money", num);
		// PayCheckStr is computed from the user's UCode and the same formatted string that is sent
		// as Money.
		params.addBodyParameter("PayCheckStr",
				Tools.getRecharge(GetUserInfoObject.getObject(this).UCode, num));
		if(Tools.checkNetwork(this)){
			progressDialog.showDialog();
		Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:89/WebServer/WebServerApi.ashx/CreationOrder", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.demissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.demissDialog();
						String code = responseInfo.result;
						Gson gson = new Gson();
						PayInfoTotal pit = gson.fromJson(code,
								PayInfoTotal.class);
						// A null parse result falls to the else branch, where the notice shows the
						// network message instead of ErrMsg.
						if (pit != null && "2002".equals(pit.ErrCode)) {
							startActivity(new Intent(CZActivity.this,
									WebActivity.class).putExtra("url",
									pit.Data.PayPageUrl).putExtra("title", "充值"));
						} else {
							new ShowCommonDialog().showNoticeDialog(
									pit != null ? pit.ErrMsg : "网络状况不佳，请检查网络！", CZActivity.this);
						}

					}
				});
		}
	}

}
