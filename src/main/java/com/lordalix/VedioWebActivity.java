/*
 * Hosts a web page in a WebView and lets that page play video full screen and start a paid
 * purchase; the page address and title come from the launching intent. onCreate sets up the
 * WebView and shows a progress dialog, which is dismissed when the page finishes or progress
 * reaches 100. Page scripts reach a Fee object named "APP", and its pay call is posted to the main
 * thread to show a confirmation dialog. Confirming calls buyClass, which posts the order; when the
 * reply's ErrCode is "2002", the page's PlayVideo function is run with the passed URL. Full-screen
 * video is tracked through xCustomView and the chrome client's show and hide pair, and the back
 * key leaves full screen before it closes the activity.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordalix.bean.BaseInfo;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.MyDialog;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.ShowCommonDialog;
import com.lordalix.utils.Tools;

public class VedioWebActivity extends Activity{

	private WebView webView;
	private myWebChromeClient xwebchromeclient;
	private FrameLayout video_fullView;// 全屏时视频加载view
	/**
	 * Non-null exactly while a full-screen video view is attached to video_fullView; inCustomView
	 * and onKeyDown depend on this.
	 */
	private View xCustomView;
	/**
	 * Saved in onShowCustomView and called in onHideCustomView to tell the WebView that full
	 * screen has ended.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	TextView titleView;
	ProgressBar pb;
	private String url;
	private String tille;
	/**
	 * Created on the main thread with the activity; Fee.pay uses it to move bridge calls, which
	 * WebView delivers on its own thread, onto the UI thread.
	 */
	Handler hanlder = new Handler();
	 ProgressDialog dialog;
	MyDialog mydialog;
	private FrameLayout top;
	/**
	 * Read once in onCreate and sent as the UID form field by buyClass.
	 */
	String Uid;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vedio_webview_layout);
		webView = (WebView) findViewById(R.id.webView);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		video_fullView = (FrameLayout) findViewById(R.id.video_fullView);// 全屏时视频加载view
		url=getIntent().getStringExtra("url");
		tille=getIntent().getStringExtra("title");
		top=(FrameLayout) findViewById(R.id.top);
		dialog=new ProgressDialog(VedioWebActivity.this);
		// Stays up until onPageFinished or onProgressChanged at 100 dismisses it, whichever comes
		// first.
		dialog.showDialog();
		Uid=GetUserInfoObject.getObject(this).UID;
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Scripts call this as window.APP; only methods annotated @JavascriptInterface are
		// reachable from the page.
		webView.addJavascriptInterface(new Fee(), "APP");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(getDir("database", MODE_PRIVATE).getPath());
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		xwebchromeclient = new myWebChromeClient();
		webView.setWebChromeClient(xwebchromeclient);
		webView.loadUrl(url);
		Log.i("info", "pagurl="+url);
		webView.setWebViewClient(new webViewClient());//点击网页里面的链接还是在当前的webView里跳转
		titleView=(TextView) findViewById(R.id.title);
		titleView.setText(tille);
		webView.setVisibility(View.VISIBLE);
	}

	public void onClick(View v){
		finish();
	}
	/**
	 * Keeps every link inside this WebView by loading it here and returning true, and hides the
	 * loading dialog when a page finishes.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url){
		    super.onPageFinished(view, url);
		    dialog.demissDialog();
		    webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must call
	 * resumeTimers to restart them.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	    // Unless landscape is requested, which onShowCustomView does for full-screen video, the
	    // activity returns to portrait.
	    if ((getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {  
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
	    }  
	}

	/**
	 * Detaches any full-screen view, blanks and stops the page, and drops both clients so no
	 * callback reaches the finished activity. It then clears cache, history and form data and
	 * destroys the view. webView is set to null so that a late buyClass reply can tell the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		 video_fullView.removeAllViews();
		 webView.loadUrl("about:blank");
		 webView.stopLoading();
		 webView.setWebChromeClient(null);
		 webView.setWebViewClient(null);
		 webView.clearCache(true);
		 webView.clearHistory();
		 webView.clearFormData();
		 webView.destroy();
		 webView=null;  
	}

	/**
	 * Back first leaves full-screen video; otherwise it replaces the page with a blank one and
	 * finishes. Other keys return false and are left to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            } else {
                    webView.loadUrl("about:blank");
                    finish();
            }
        }
		return false;
	};
	
	public boolean inCustomView() {  
        return (xCustomView != null);  
    } 
    /**
     * Goes through the chrome client's own handler so the saved callback also notifies the
     * WebView, then requests portrait.
     */
    public void hideCustomView() {  
        xwebchromeclient.onHideCustomView();  
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
	public class myWebChromeClient extends WebChromeClient {
		private View xprogressvideo;
		@Override  
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {  
            // if a view already exists then immediately terminate the new one  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
            // Landscape is requested and the page and top bar are hidden before the check. If a
            // full-screen view is already showing, the new one is refused at once through its own
            // callback; otherwise it is attached and remembered for onHideCustomView.
            try {  
            	webView.setVisibility(View.INVISIBLE);
				top.setVisibility(View.GONE);
                if (xCustomView != null) {  
                    callback.onCustomViewHidden();  
                } else {  
                    video_fullView.addView(view); 
                    xCustomView = view;  
                    xCustomViewCallback = callback;  
                    video_fullView.setVisibility(View.VISIBLE);  
                }  
                
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        @Override  
        public void onHideCustomView() {  
  
            if (xCustomView == null)// 不是全屏播放状态  
                return;  
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
            // Hide the custom view.  
            xCustomView.setVisibility(View.GONE);  
  
            // Remove the custom view from its container.  
            video_fullView.removeView(xCustomView);  
            // xCustomView is cleared before the WebView is told below, so a nested
            // onHideCustomView call would return at the null check.
            xCustomView = null;  
            video_fullView.setVisibility(View.GONE);  
            xCustomViewCallback.onCustomViewHidden();  
            // Show the content view.  
            webView.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
			
            
        }  
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Either this or onPageFinished may arrive first; both dismiss the dialog and show the
			// page.
			if (newProgress == 100) {
				
				webView.setVisibility(View.VISIBLE);
				dialog.demissDialog();
			}
		}
	}
	
	/**
	 * Exposed to page scripts as "APP". pay receives an item id, price, name and URL, copies them
	 * into finals for the runnable, and posts the confirmation dialog through hanlder, because
	 * dialogs must be built on the UI thread.
	 */
	public class Fee {
		@JavascriptInterface
		public void pay(String id,String price,String name,String ur) {
			final String idValue=id;
			final String ur2=ur;
			final String priceValue=price;
			final String contentValue=name;
			hanlder.post(new Runnable() {

				
				
				@Override
				public void run() {
					// For example, name "Lesson 1" and price "30" give the message "Lesson
					// 1需要30学币确定要购买吗？".
					showNoticeDialog(contentValue+"需要"+priceValue+"学币确定要购买吗？",VedioWebActivity.this,idValue,ur2);
					
				}
			});
			
		}
	}
	/**
	 * Posts the form fields UID, DBState "2" and DBID=id only when Tools.checkNetwork passes; with
	 * no network, nothing is sent and nothing is shown. url is only used by the success branch.
	 */
	private void buyClass(String id,final String url) {


		RequestParams params=new RequestParams();
		params.addBodyParameter("UID", Uid);
		params.addBodyParameter("DBState", "2");
		params.addBodyParameter("DBID",id);
		if (Tools.checkNetwork(this)) {
			dialog.showDialog();
			Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:89/WebServer/WebServerApi.ashx/BugCurOrCha", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							dialog.demissDialog();
							// The reply can arrive after onDestroy has set webView to null;
							// returning here avoids using a destroyed view and showing a dialog
							// for a finished activity.
							if (webView == null) return;
							String code = arg0.result;
							Gson gson = new Gson();
							// ErrCode chooses the branch, and ErrMsg is shown in both branches.
							BaseInfo bi = gson.fromJson(code, BaseInfo.class);
							if (bi.ErrCode.equals("2002")) {
								String urlLiteral = gson.toJson(url).replace("%", "\\u0025");
								webView.loadUrl("javascript:PlayVideo(" + urlLiteral + ")");
								new ShowCommonDialog().showNoticeDialog(bi.ErrMsg, VedioWebActivity.this);
							} else {
								new ShowCommonDialog().showNoticeDialog(bi.ErrMsg, VedioWebActivity.this);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialog.demissDialog();
						}
					});
		}

	}
	
	/**
	 * Builds a yes/no dialog from notice_dialog_layout showing ms. Yes dismisses it and calls
	 * buyClass(id, ur); no only dismisses. The dialog is kept in mydialog so both listeners can
	 * dismiss it.
	 */
	public void showNoticeDialog(String ms, Context mC, final String id,final String ur ) {// 弹出购买提示对话框
		LayoutInflater inflater = LayoutInflater.from(mC);
		View view_dialog = inflater.inflate(R.layout.notice_dialog_layout, null);
		mydialog = new MyDialog(mC, 0, 0, view_dialog, R.style.dialog);
		mydialog.show();			
		TextView btn_yes = (TextView) view_dialog.findViewById(R.id.ok);
		TextView content=(TextView) view_dialog.findViewById(R.id.dialog_cotent);
		TextView btn_no = (TextView) view_dialog.findViewById(R.id.cancle);
		content.setText(ms);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mydialog.dismiss();
				buyClass(id,ur);
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mydialog.dismiss();
			}
		});
	}
	
	
}
