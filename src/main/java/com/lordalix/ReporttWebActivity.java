/*
 * Shows a course page in a WebView under the given title, with a sign-up button that forwards the
 * course id and price to ReportActivity. A progress dialog opens before loading and closes when a
 * page finishes loading, and followed links load in the same WebView.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lordalix.utils.ProgressDialog;

public class ReporttWebActivity extends Activity{
	private WebView webView;
	private String url,tille,price,cid;
	TextView h,report;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reportweb_layout);
		webView=(WebView) findViewById(R.id.webViewId);
		progressDialog =new ProgressDialog(this);
		progressDialog.showDialog();
		url = getIntent().getStringExtra("url");
		tille = getIntent().getStringExtra("title");
		cid = getIntent().getStringExtra("cid");
		price = getIntent().getStringExtra("price");
		WebSettings webSettings =webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new webViewClient());
		h = (TextView) findViewById(R.id.title);
		report= (TextView) findViewById(R.id.tv_report);
		h.setText(tille);
		report.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReporttWebActivity.this,ReportActivity.class)
				.putExtra("cid", cid).putExtra("price", price));
			}
		});
		
	}
	/**
	 * A public click handler that closes the page for whichever view invokes it.
	 */
	public void onClick(View view){
		finish();
	}	
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		 // Releases the WebView once the activity is torn down.
		 webView.destroy();
	 }
	 private class webViewClient extends WebViewClient{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {	
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);			
				// Runs for every finished page, including followed links, while the dialog is only
				// shown once in onCreate.
				progressDialog.demissDialog();
		}
	 }
}
