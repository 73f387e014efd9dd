/*
 * Shows a launch image, then opens either the login screen or the main menu, depending on the
 * saved "isLogin" flag. One isEnter flag is shared by the skip button, a timer task, the
 * system-info request callbacks and the image-load callbacks. Whichever of them reaches the
 * hand-off first starts the next screen and finishes this one, and the others then do nothing. The
 * image URL cached on the previous launch is shown at once, while a fresh request refreshes the
 * cached image URL, download link and version value for later use. The timer is scheduled only
 * after an image has been displayed.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lordalix.bean.SysInfo;
import com.lordalix.bean.SysInfoTotal;
import com.lordalix.utils.CheckConnectNet;
import com.lordalix.utils.Constant;
import com.lordalix.utils.SharedPreUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	/**
	 * tiaoguo is the skip button; onLoadCompleted makes it visible once the image is shown.
	 */
	private ImageView img, tiaoguo;
	private Intent intent = new Intent();
	/**
	 * Set to true by whichever path navigates away first. The skip button, the timer task and the
	 * callbacks each check it before starting a screen.
	 */
	Boolean isEnter = false;
	TimerTask task;
	Timer timer;
	/**
	 * Holds the parsed system-info response. It stays null if the first response could not be
	 * parsed.
	 */
	SysInfoTotal sit;
	private Context mContext;
	public static String versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);
		//创建环信app调用的线程
		initLoadHx();
		mContext = this;
		// 定位启动
		MyApplication.getInstance().startLocation();
		img = (ImageView) findViewById(R.id.img);
		tiaoguo = (ImageView) findViewById(R.id.tiaoguo);
		// With no network the next screen opens immediately, but onCreate keeps running. The
		// request started below will fail, and its onFailure then finds isEnter already true.
		if (!CheckConnectNet.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "请检查网络设置！", Toast.LENGTH_LONG).show();
			isEnter = true;
			finish();
			// A false "isLogin" flag opens the login screen, otherwise the menu opens. The same
			// choice is repeated in every exit path below.
			if (SharedPreUtils.getBoolean(mContext, "isLogin") == false) {
				intent = new Intent(mContext, AuthorLogin.class);
				startActivity(intent);
			} else {
				intent = new Intent(mContext, MenuActivity.class);
				startActivity(intent);
			}
		}
		tiaoguo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isEnter) {
					isEnter = true;
					if (SharedPreUtils.getBoolean(mContext, "isLogin") == false) {
						intent = new Intent(mContext, AuthorLogin.class);
						startActivity(intent);
					} else {
						intent = new Intent(mContext, MenuActivity.class);
						startActivity(intent);
					}
					SplashActivity.this.finish();
				}
			}
		});
		// The Timer runs task on its own background thread, so startActivity and finish are called
		// from there.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Reached 4000 ms after the image is shown, unless the skip button or onDestroy
				// has already set isEnter.
				if (!isEnter) {
					isEnter = true;
					if (SharedPreUtils.getBoolean(mContext, "isLogin") == false) {
						intent = new Intent(mContext, AuthorLogin.class);
						startActivity(intent);
					} else {
						intent = new Intent(mContext, MenuActivity.class);
						startActivity(intent);
					}
					SplashActivity.this.finish();
				}
			}
		};
		// URL cached from the last successful response. It is shown at once so the splash does not
		// wait on the network, and the request still runs to refresh the cache. With an empty
		// cache, only the request runs, and its success handler loads the image on a first run.
		String str = SharedPreUtils.getInfo(mContext, "SplashImg");
		if (TextUtils.isEmpty(str)) {
			getImageInfo();
		} else {
			loadImg(str);
			getImageInfo();
		}
	}

	private void initLoadHx() {
		new Thread(new Runnable() {
			public void run() {
				// Groups and conversations are loaded only when a session is already logged in.
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					// 获取群聊列表
					EMGroupManager.getInstance().loadAllGroups();
					// 获取会话列表
					EMChatManager.getInstance().loadAllConversations();
				} 
			}
		}).start();
	}
	/**
	 * 获取启动页的图片数据
	 */
	private void getImageInfo() {
		// Uses a 5000 ms timeout for the system-info request.
		HttpUtils utils = new HttpUtils(5000);
		utils.send(HttpMethod.POST, "http://203.0.113.10:89/WebServer/WebServerApi.ashx/GetSysInfo",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String code = responseInfo.result;
						// A parse exception leaves sit unchanged (null on first use), which sends
						// the check below to the else branch.
						try {
							Gson gson = new Gson();
							sit = gson.fromJson(code, SysInfoTotal.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Example: on the first launch the cache is empty and "first" is false, so
						// the image is loaded here. On the next launch onCreate loads the cached
						// URL, and because "first" is now true it is not loaded a second time.
						if (sit != null && sit.ErrCode.equals(Constant.RESULT_CODE.OK)) {
							SysInfo sInfo = sit.Data;
							if (SharedPreUtils.getBoolean(mContext, "first") == false) {
								// 第一次进入app
								loadImg(sInfo.APPImg);
							}
							// SplashImg is the value onCreate reads on the next launch.
							SharedPreUtils.setInfo(mContext, "SplashImg",
									sInfo.APPImg);
							SharedPreUtils.setInfo(mContext, "AndroidUrl",
									sInfo.AndroidUrl);
							SharedPreUtils.setInfo(mContext, "VersionCode",
									sInfo.AndroidVersions);
							LogUtils.i("vcode=" + sInfo.AndroidVersions+"code="+code);
							SharedPreUtils.setBoolean(mContext, "first", true);
						} else {
							// A rejected or unparsable response leaves the splash at once instead
							// of waiting for an image.
							if (!isEnter) {
								isEnter = true;
								if (SharedPreUtils.getBoolean(mContext,
										"isLogin") == false) {
									intent = new Intent(mContext,
											AuthorLogin.class);
									startActivity(intent);
								} else {
									intent = new Intent(mContext,
											MenuActivity.class);
									startActivity(intent);
								}
								SplashActivity.this.finish();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(mContext, "网络状况不佳，请检查网络！",
								Toast.LENGTH_LONG).show();
						if (!isEnter) {
							isEnter = true;
							if (SharedPreUtils
									.getBoolean(mContext, "isLogin") == false) {
								intent = new Intent(mContext,
										AuthorLogin.class);
								startActivity(intent);
							} else {
								intent = new Intent(mContext,
										MenuActivity.class);
								startActivity(intent);
							}
							SplashActivity.this.finish();
						}
					}
				});
	}

	private void loadImg(String url) {
		// display loads the bitmap asynchronously and reports through one of the two callbacks
		// below.
		BitmapUtils utils = new BitmapUtils(SplashActivity.this);
		utils.display(img, url, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				img.setImageBitmap(bitmap);
				// Fades the image from 30% to full opacity over 1.5 seconds.
				AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
				animation.setDuration(1500);
				img.startAnimation(animation);
				tiaoguo.setVisibility(View.VISIBLE);
				// The next screen opens 4 seconds after the image appears, unless something has
				// already set isEnter.
				timer.schedule(task, 4000);
			}

			@Override
			public void onLoadFailed(View container, String uri,
					Drawable drawable) {
				Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_LONG).show();
				// A failed image load leaves the splash immediately, because no timer was
				// scheduled.
				if (!isEnter) {
					isEnter = true;
					if (SharedPreUtils.getBoolean(mContext, "isLogin") == false) {
						intent = new Intent(mContext, AuthorLogin.class);
						startActivity(intent);
					} else {
						intent = new Intent(mContext, MenuActivity.class);
						startActivity(intent);
					}
					SplashActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 已离开启动页（返回键等），计时任务不再打开下一页
		isEnter = true;
	}
}
