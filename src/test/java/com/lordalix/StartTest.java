package com.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.chat.EMChatManager;
import com.lordalix.bean.UserInfo;
import com.lordalix.fragment.FXFragment;
import com.lordalix.fragment.MyFragment;
import com.lordalix.fragment.StudyFragment;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Jobs 1-6: splash, account login, QQ / WeChat sign-in, register, complete profile, main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsInItsApplicationAndWithoutBackendGoesToLogin() {
        Host.backend().stop();
        try {
            assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
            SplashActivity splash = Host.open(SplashActivity.class, null);
            assertEquals("网络状况不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
            assertTrue(splash.isFinishing());
            assertEquals(AuthorLogin.class, Host.next().getClass());
        } finally {
            Host.backend();
        }
    }

    @Test
    public void registeredUserLogsInAndSeesMainMenu() {
        Host.backend();
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.regist);
        UserRegistActivity regist = Host.openForResult(login, UserRegistActivity.class);
        Host.type(regist, R.id.nickName_et, "小王");
        Host.type(regist, R.id.account_et, "wang0001");
        Host.type(regist, R.id.pwd_et, "secret01");
        Host.type(regist, R.id.repwd_et, "secret02");
        Host.click(regist, R.id.submit);
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        Host.type(regist, R.id.repwd_et, "secret01");
        Host.click(regist, R.id.submit);
        assertTrue(regist.isFinishing());
        Host.deliverResult(login, regist);
        assertEquals("wang0001", ((android.widget.TextView) login.findViewById(R.id.account)).getText().toString());
        assertEquals("secret01", ((android.widget.TextView) login.findViewById(R.id.pwd)).getText().toString());

        Host.click(login, R.id.login);
        Activity menu = Host.next();
        assertEquals(MenuActivity.class, menu.getClass());
        assertTrue(SharedPreUtils.getBoolean(login, "isLogin"));
        assertEquals("wang0001", com.lordalix.utils.GetUserInfoObject.getObject(login).ULoginID);
        assertEquals("wang0001", EMChatManager.getInstance().getCurrentUser());
        assertNotNull(menu.findViewById(R.id.layout_zxkc));
        assertTrue(login.isFinishing());
    }

    @Test
    public void splashShowsStoredImageAndSkipOrTimerOpensLoginOrMenu() throws Exception {
        Host.backend();
        SplashActivity first = Host.open(SplashActivity.class, null);
        assertNotNull(((ImageView) first.findViewById(R.id.img)).getDrawable());
        Host.click(first, R.id.tiaoguo);
        assertEquals(AuthorLogin.class.getName(), started());

        SharedPreUtils.setBoolean(first, "isLogin", true);
        SplashActivity again = Host.open(SplashActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tiaoguo).getVisibility());   // the stored SplashImg loaded
        assertEquals(null, started());
        for (int i = 0; i < 100 && !again.isFinishing(); i++) {
            Thread.sleep(100);   // the app's java.util.Timer (4 s) runs in real time, in its own thread
        }
        assertEquals(MenuActivity.class.getName(), started());
        assertTrue(again.isFinishing());

        // no network at all: straight on, once
        Host.backend().stop();
        try {
            shadowOf((ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            SplashActivity off = Host.open(SplashActivity.class, null);
            assertEquals(MenuActivity.class.getName(), started());
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertTrue(off.isFinishing());
        } finally {
            Host.backend();
        }
    }

    @Test
    public void loginChecksAndRefusal() {
        Host.backend();
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        String[][] cases = {{"", "secret01", "账号或密码不能为空！！"}, {"ab_12345", "secret01", "账号格式为6-16英文和数字！"},
                {"nobody01", "12345", "密码格式为6-16英文和数字！"}};
        for (String[] c : cases) {
            Host.type(login, R.id.account, c[0]);
            Host.type(login, R.id.pwd, c[1]);
            Host.click(login, R.id.login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        Host.type(login, R.id.account, "nobody" + (System.nanoTime() % 100000000));
        Host.type(login, R.id.pwd, "secret01");
        Host.click(login, R.id.login);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码错误", ((TextView) notice.findViewById(R.id.dialog_cotent)).getText().toString());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertEquals(d == notice, d.isShowing());   // the notice, not the spinner under it
        }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void weChatSignInNewAccountCompletesProfileKnownGoesToMenu() {
        Host.backend();
        ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), Wechat.NAME).getDb().putUserData("wx" + System.nanoTime(), "微信用户", "");
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.wxlogin);
        assertEquals(CompleteUserInfoActivity.class.getName(), started());
        UserInfo user = GetUserInfoObject.getObject(login);
        assertEquals("微信用户", user.UName);
        assertEquals(user.ULoginID, EMChatManager.getInstance().getCurrentUser());
        assertTrue(SharedPreUtils.getBoolean(login, "isLogin") && login.isFinishing());

        Host.click(Host.open(AuthorLogin.class, null), R.id.wxlogin);
        assertEquals(MenuActivity.class.getName(), started());
        assertEquals(user.UID, GetUserInfoObject.getObject(login).UID);
    }

    @Test
    public void qqNewAccountCompletesProfileAndSeesMenu() throws Exception {
        Host.backend();
        ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QQ.NAME).getDb().putUserData("qq" + System.nanoTime(), "QQ用户", "");
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.qqlogin);
        CompleteUserInfoActivity complete = (CompleteUserInfoActivity) Host.next();
        fill(complete, R.id.pi_content, UserInfioIntroduceActivity.class, "内科医生");
        fill(complete, R.id.ks_content, AddUserInfoActivity.class, "内科");
        fill(complete, R.id.city_content, AddUserInfoActivity.class, "青岛");
        fill(complete, R.id.age_content, AddUserInfoActivity.class, "35");
        Host.click(complete, R.id.sex_content);
        tap(complete, "男");
        Host.click(complete, R.id.summit);
        assertEquals(MenuActivity.class.getName(), started());
        String saved = api("GetUserInfo", "UID=" + GetUserInfoObject.getObject(login).UID);
        for (String s : new String[] {"\"Remark\":\"内科医生\"", "\"Office\":\"内科\"", "\"City_CID\":\"青岛\"",
                "\"Age\":\"35\"", "\"Sex\":\"1\""}) {
            assertTrue(saved, saved.contains(s));
        }
    }

    @Test
    public void registerChecksAndHeadPictureFromCamera() throws Exception {
        Host.backend();
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.regist);
        UserRegistActivity regist = Host.openForResult(login, UserRegistActivity.class);
        String account = "head" + (System.nanoTime() % 100000000);
        String[][] cases = {{"", "全部内容为必填内容！"}, {"ab", "账号格式为6-16位英文和数字！"}, {account, "密码格式为6-16位英文和数字！"}};
        Host.type(regist, R.id.nickName_et, "小李");
        for (String[] c : cases) {
            Host.type(regist, R.id.account_et, c[0]);
            Host.type(regist, R.id.pwd_et, "12345");
            Host.type(regist, R.id.repwd_et, "12345");
            Host.click(regist, R.id.submit);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        mediaStore();
        Host.click(regist, R.id.user_head);
        tap(regist, "拍照");
        Intent camera = shadowOf(regist).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(regist).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(regist).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(regist).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));
        Host.type(regist, R.id.pwd_et, "secret01");
        Host.type(regist, R.id.repwd_et, "secret01");
        Host.click(regist, R.id.submit);
        assertTrue(regist.isFinishing());
        UserInfo user = GetUserInfoObject.getObject(regist);
        assertTrue(user.HeadImg, user.ULoginID.equals(account) && user.HeadImg.matches("http://.*/files/.*\\.jpg"));
    }

    @Test
    public void mainMenuTabsSwitchAndExitBroadcastClosesIt() throws Exception {
        Host.backend();
        String id = "menu" + (System.nanoTime() % 100000000);
        SharedPreUtils.setInfo(RuntimeEnvironment.getApplication(), "userinfo",
                api("UserReg", "Uname=menu&ULoginID=" + id + "&ULoginPWD=secret01&HeadImg=&GeographyX=120&GeographyY=36"));
        SharedPreUtils.setBoolean(RuntimeEnvironment.getApplication(), "isLogin", true);
        MenuActivity menu = Host.open(MenuActivity.class, null);
        FragmentManager fm = menu.getSupportFragmentManager();
        Object[][] tabs = {{R.id.tab_find, FXFragment.class}, {R.id.tab_mine, MyFragment.class}, {R.id.tab_study, StudyFragment.class}};
        for (Object[] t : tabs) {
            Host.click(menu, (Integer) t[0]);
            for (Object[] o : tabs) {
                Fragment f = fm.findFragmentByTag(((Class<?>) o[1]).getName());
                assertEquals(o == t, f != null && f.isVisible());
            }
        }
        menu.sendBroadcast(new Intent("exit"));
        Host.settle();
        assertTrue(menu.isFinishing());
    }

    /** The class name of the screen the app started last, taken off the queue. */
    private static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Taps the view showing text (e.g. an action sheet's button). */
    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        Host.settle();
    }

    /** Opens a field's edit screen from the profile screen, types and confirms, and hands the text back. */
    private static void fill(Activity caller, int id, Class<? extends Activity> editor, String text) {
        Host.click(caller, id);
        Activity edit = Host.openForResult(caller, editor);
        Host.type(edit, R.id.et, text);
        Host.click(edit, R.id.commit);
        Host.deliverResult(caller, edit);
    }

    /** The device's media store, which Android asks to scan the camera's file:// output (targetSdk 22). */
    private static void mediaStore() {
        ContentProvider media = new ContentProvider() {
            public Bundle call(String method, String arg, Bundle extras) {   // scan_file: the file's content URI
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
                return out;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
            public int delete(Uri u, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Posts a form to the backend stand-in the way the app does (through the proxy) and returns the reply. */
    private static String api(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:89/WebServer/WebServerApi.ashx/" + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
