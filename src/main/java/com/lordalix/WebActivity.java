/*
 * Shows one page full-screen, taking the header text from the "title" extra and the address from
 * the "url" extra; the back image just finishes the activity.
 */
package com.lordalix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 显示一个网页（如充值的支付页面），参数url和title
 */
public class WebActivity extends Activity {
	@ViewInject(R.id.webview)
	WebView webview;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.img_bk)
	ImageView img_bk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
		tv_title.setText(getIntent().getStringExtra("title"));
		img_bk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, followed links load inside this WebView instead of being
		// handed to an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
