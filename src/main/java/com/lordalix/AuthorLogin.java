/*
 * Login screen offering account and password login, plus QQ or WeChat authorization through
 * ShareSDK. Each path ends in a POST to the web server (Login for typed credentials, UserLogin for
 * a third-party identity) that also carries the device position. An accepted reply leads to
 * loginHx, which signs into the chat server, stores the reply JSON in shared preferences and opens
 * the next screen. progressDialog is shared across these steps: it is shown when a request starts
 * and closed on the failure, cancel and completion branches. onCreate has to run first, because it
 * creates progressDialog and compiles pattern.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.BDLocation;
import com.mibelix.frame.utils.LogUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.bean.UserInfo;
import com.lordalix.bean.UserInfoTotal;
import com.lordalix.utils.Constant;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.MyDialog;
import com.lordalix.utils.ProgressDialog;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户登录界面
 * 
 * 
 */
public class AuthorLogin extends Activity {
	Context mContext;
	ProgressDialog progressDialog;
	@ViewInject(R.id.qqlogin)
	TextView qq;
	@ViewInject(R.id.wxlogin)
	TextView wx;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.regist)
	TextView regist;

	@ViewInject(R.id.account)
	EditText et_account;

	@ViewInject(R.id.pwd)
	EditText et_pwd;

	@ViewInject(R.id.login)
	TextView login;

	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	/**
	 * Reread from MyApplication before each request; when it is null, fixed fallback coordinates
	 * are sent instead.
	 */
	public BDLocation mLocation;
	/**
	 * Created on the UI thread, so Runnables posted to it by the QQ callback run there.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_author_login);
		mContext = AuthorLogin.this;
		ViewUtils.inject(this);
		progressDialog = new ProgressDialog(mContext);
		qq.setOnClickListener(mClickListener);
		wx.setOnClickListener(mClickListener);
		img_bk.setOnClickListener(mClickListener);
		regist.setOnClickListener(mClickListener);
		login.setOnClickListener(mClickListener);
		tv_title.setText("登录");
		img_bk.setVisibility(View.GONE);
		// login() relies on this Pattern. pwdRegEx is a field initializer, so it is already set by
		// the time onCreate runs.
		pattern = Pattern.compile(pwdRegEx);

	}

	/**
	 * One listener dispatches on view id. Both third-party buttons show the progress dialog before
	 * authorizing, so it stays up through the external authorization round trip.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_bk:
				finish();
				break;
			case R.id.login:
				login();
				break;
			case R.id.regist:
				// Request code 1 is sent, but onActivityResult looks only at resultCode and the
				// "type" extra.
				startActivityForResult(new Intent(mContext,
						UserRegistActivity.class), 1);
				break;
			case R.id.qqlogin:
				progressDialog.showDialog();
				qqAuthor();

				break;
			case R.id.wxlogin:
				progressDialog.showDialog();
				wxAuthor();
				break;

			default:
				break;
			}
		}

	};
	MyDialog dialog;
	Pattern pattern;
	/**
	 * Allows 6 to 16 ASCII letters or digits. "abc123" matches; "abc12" (too short) and "abc_123"
	 * (underscore) do not. login() applies it to both the account and the password.
	 */
	String pwdRegEx = "^[0-9a-zA-Z]{6,16}$";

	/**
	 * Sets a listener and then calls authorize(). On completion, the platform db's user id, name
	 * and icon are passed to getUserInfo as OpenID, UName and HeadImg. Error and cancel only close
	 * the progress dialog.
	 */
	private void qqAuthor() {
		Platform qqplat = ShareSDK.getPlatform(mContext, QQ.NAME);

		qqplat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				progressDialog.demissDialog();
			}

			@Override
			public void onComplete(final Platform plat, int action,
					HashMap<String, Object> res) {

				// Posting through mHandler makes getUserInfo start on the UI thread. The WeChat
				// listener calls it directly from whatever thread delivers the callback.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						Log.i("info", plat.getDb().getUserName() + " "
								+ plat.getDb().getUserIcon() + " "
								+ plat.getId());

						getUserInfo(plat.getDb().getUserId(), plat.getDb()
								.getUserName(), plat
								.getDb().getUserIcon());

					}
				});

			}

			@Override
			public void onCancel(Platform platform, int action) {
				progressDialog.demissDialog();
			}
		});
		qqplat.authorize();
	}

	/**
	 * Same flow as qqAuthor, except that getUserInfo is called straight from onComplete without
	 * posting to mHandler.
	 */
	private void wxAuthor() {
		Platform wxplat = ShareSDK.getPlatform(mContext, Wechat.NAME);
		wxplat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				progressDialog.demissDialog();
			}

			@Override
			public void onComplete(final Platform plat, int action,
					HashMap<String, Object> res) {

				getUserInfo(plat.getDb().getUserId(), plat.getDb().getUserName(), plat
						.getDb().getUserIcon());

			}

			@Override
			public void onCancel(Platform platform, int action) {
				progressDialog.demissDialog();
			}
		});
		wxplat.authorize();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any new intent delivered to this instance simply closes it.
		finish();
	}

	/**
	 * Third-party login request. If the network check fails, the dialog is dismissed with no
	 * message. On a reply, the JSON is parsed into UserInfoTotal. Codes RESULT_CODE.OK and "2003"
	 * both go to loginHx, passing the code so loginHx can choose the next screen; any other code
	 * shows ErrMsg.
	 */
	private void getUserInfo(String id, String name, String url) {
		mLocation = MyApplication.getInstance().mLocation;

		RequestParams params = new RequestParams();
		params.addBodyParameter("OpenID", id);
		params.addBodyParameter("UName", name);
		params.addBodyParameter("HeadImg", url);
		// GeographyX carries longitude and GeographyY latitude. Without a location, the literal
		// strings "120" and "36" are sent in those fields.
		if (mLocation != null) {
			params.addBodyParameter("GeographyX", "" + mLocation.getLongitude());
			params.addBodyParameter("GeographyY", "" + mLocation.getLatitude());

		} else {
			params.addBodyParameter("GeographyX", "120");
			params.addBodyParameter("GeographyY", "36");
		}
		if (Tools.checkNetwork(mContext)) {
			Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:89/WebServer/WebServerApi.ashx/UserLogin", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.demissDialog();
							Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String code = responseInfo.result;
							Gson gson = new Gson();
							UserInfoTotal uit = gson.fromJson(code,
									UserInfoTotal.class);
							if (uit.ErrCode.equals(Constant.RESULT_CODE.OK)) {

								// The chat login uses the ULoginID and ULoginPWD issued in the
								// server reply, not anything received from the platform.
								loginHx(uit.Data.ULoginID, uit.Data.ULoginPWD,
										Constant.RESULT_CODE.OK, code);

							} else if (uit.ErrCode.equals("2003")) {
								loginHx(uit.Data.ULoginID, uit.Data.ULoginPWD,
										"2003", code);
							} else
								showNoticeDialog(uit.ErrMsg);

						}
					});
		} else {
			progressDialog.demissDialog();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the default back handling never runs. The
		// "exit" broadcast goes out after finish() is requested.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// 发送退出程序的广播
			sendBroadcast(new Intent("exit"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the progress dialog first so it does not sit over the notice. Each call builds a new
	 * MyDialog into the dialog field; both buttons only dismiss it.
	 */
	private void showNoticeDialog(String ms) {
		progressDialog.demissDialog();

		final View view = getLayoutInflater().inflate(
				R.layout.notice_dialog_layout, null);
		dialog = new MyDialog(this, 0,
				0, view, R.style.dialog);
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

	/**
	 * 登录聊天服务器
	 */
	private void loginHx(final String currentUsername,
			final String currentPassword, final String type, final String json) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {

					// Stores the credentials in DemoApplication, loads local groups and
					// conversations, and seeds the contact list. The progress dialog is closed via
					// runOnUiThread rather than directly from this callback.
					@Override
					public void onSuccess() {
						LogUtils.d("hx is login...");
						// 登陆成功，保存用户名密码
						DemoApplication.getInstance().setUserName(
								currentUsername);
						DemoApplication.getInstance()
								.setPassword(currentPassword);
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							// ** manually load all local groups and
							// conversations in case we are auto login

							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts();

							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.demissDialog();
								}
							});

							// Both accepted codes set isLogin to true and save the whole reply
							// JSON under "userinfo". OK then opens MenuActivity, while "2003"
							// opens CompleteUserInfoActivity.
							if (Constant.RESULT_CODE.OK.equals(type)) {

								SharedPreUtils.setBoolean(mContext, "isLogin", true);
								SharedPreUtils.setInfo(mContext, "userinfo", json);
								mContext.startActivity(new Intent(mContext,
										MenuActivity.class));

							} else if ("2003".equals(type)) {

								SharedPreUtils.setBoolean(mContext, "isLogin",
										true);
								SharedPreUtils.setInfo(mContext, "userinfo",
										json);
								mContext.startActivity(new Intent(mContext,
										CompleteUserInfoActivity.class));
							}

						} catch (Exception e) {
							// If loading fails, the chat session is logged out and a toast is
							// shown. The return skips finish(), so the user stays on this screen.
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.demissDialog();
									DemoApplication.getInstance().logout(null);
									Toast.makeText(
											getApplicationContext(),
											R.string.login_failure_failed,
											Toast.LENGTH_LONG).show();
								}
							});
							return;
						}
						// Reached only when the try block completes, so this screen closes only
						// after the next activity has been started.
						finish();

					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						// Chat login failed: the dialog is closed and the localized failure text
						// is shown with the SDK's message appended.
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.demissDialog();
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.Login_failed)
												+ message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});
	}

	/**
	 * 初始化contact list
	 */
	private void initializeContacts() {
		// Builds a contact map whose only entry is the "item_new_friends" placeholder, nicknamed
		// with the Application_and_notify string. It becomes DemoApplication's contact list and is
		// saved through UserDao; no other contacts are added here.
		LogUtils.d("hx initializeContacts...");
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);
		userlist.put("item_new_friends", newFriends);

		DemoApplication.getInstance().setContactList(userlist);
		UserDao dao = new UserDao(AuthorLogin.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

	}

	/**
	 * 登录
	 */
	private void login() {
		// Validation order: if either field is empty, a toast appears; otherwise the account is
		// checked against pattern, then the password. The progress dialog is shown only when both
		// match. For example, "user01"/"pass1234" proceeds, while "user01"/"pw" stops with the
		// password toast.
		String num = et_account.getText().toString();
		String cerect = et_pwd.getText().toString();
		if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(cerect)) {
			Matcher accountMatcher = pattern.matcher(num);
			Matcher pwdMatcher = pattern.matcher(cerect);
			if (!accountMatcher.matches()) {
				Toast.makeText(mContext, "账号格式为6-16英文和数字！", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				if (!pwdMatcher.matches()) {
					Toast.makeText(mContext, "密码格式为6-16英文和数字！",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					progressDialog.showDialog();
				}

			}

		} else {

			Toast.makeText(mContext, "账号或密码不能为空！！", Toast.LENGTH_SHORT).show();
			return;
		}

		mLocation = MyApplication.getInstance().mLocation;

		RequestParams params = new RequestParams();
		params.addBodyParameter("ULoginID", num);
		params.addBodyParameter("ULoginPWD", cerect);
		if (mLocation != null) {
			params.addBodyParameter("GeographyX", "" + mLocation.getLongitude());
			params.addBodyParameter("GeographyY", "" + mLocation.getLatitude());

		} else {
			params.addBodyParameter("GeographyX", "120");
			params.addBodyParameter("GeographyY", "36");
		}
		// When offline, the dialog is closed without any message.
		if (Tools.checkNetwork(mContext)) {
			Tools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"http://203.0.113.10:89/WebServer/WebServerApi.ashx/Login", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							progressDialog.demissDialog();
							Toast.makeText(mContext, "网络状况不佳，请检查网络！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String code = responseInfo.result;
							Gson gson = new Gson();
							UserInfoTotal uit = gson.fromJson(code,
									UserInfoTotal.class);
							// Unlike getUserInfo, code "2003" gets no special handling here, and
							// the chat login reuses the account and password the user typed.
							if (uit.ErrCode.equals(Constant.RESULT_CODE.OK))
								loginHx(num, cerect, Constant.RESULT_CODE.OK, code);
							else
								showNoticeDialog(uit.ErrMsg);
						}
					});
		} else {
			progressDialog.demissDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without a "type" extra defaults to 1, so it still fills the fields. The values
		// come from GetUserInfoObject rather than from data.
		if (resultCode == RESULT_OK) {
			if (data.getIntExtra("type", 1) == 1) {
				UserInfo info = GetUserInfoObject.getObject(mContext);
				et_account.setText(info.ULoginID);
				et_pwd.setText(info.ULoginPWD);
			}
		}
	}

}
