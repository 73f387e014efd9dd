/*
 * Runs the app's start-up and sign-in flows under Robolectric, opening screens, typing, clicking
 * and reading toasts, dialogs and started intents through Host. Most tests first call
 * Host.backend(); those that cut the connection call stop() on it inside a try and call
 * Host.backend() again in finally. started() and spinnerGone() read Robolectric's queue of started
 * activities and list of shown dialogs, which the tests share. Each started() call removes the
 * entry it reads, so checks must follow the order in which screens were started.
 */
package com.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.PlatformDb;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash, account login, QQ / WeChat sign-in, register, complete profile, main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * With the backend stopped, the splash screen must show the network toast, finish itself and
     * hand over to the login screen.
     */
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
            // Runs even when an assertion above fails, so the next test does not begin with a
            // stopped backend.
            Host.backend();
        }
    }

    @Test
    public void registeredUserLogsInAndSeesMainMenu() {
        Host.backend();
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.regist);
        // The register screen is opened for a result; the result reaches the login screen only
        // through deliverResult below.
        UserRegistActivity regist = Host.openForResult(login, UserRegistActivity.class);
        Host.type(regist, R.id.nickName_et, "小王");
        Host.type(regist, R.id.account_et, "wang0001");
        Host.type(regist, R.id.pwd_et, "secret01");
        // The repeated password differs from the first, so submit must be refused with the
        // mismatch toast and the screen must stay open.
        Host.type(regist, R.id.repwd_et, "secret02");
        Host.click(regist, R.id.submit);
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        Host.type(regist, R.id.repwd_et, "secret01");
        Host.click(regist, R.id.submit);
        assertTrue(regist.isFinishing());
        // The register result fills the login fields with the new account and password, which the
        // two asserts check.
        Host.deliverResult(login, regist);
        assertEquals("wang0001", Host.text(login, R.id.account));
        assertEquals("secret01", Host.text(login, R.id.pwd));

        Host.click(login, R.id.login);
        Activity menu = Host.next();
        assertEquals(MenuActivity.class, menu.getClass());
        // One login must leave the same account in three places: the stored login flag, the stored
        // user object and the chat manager's current user.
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
        // This takes the login start off the queue, so the null check after the second open sees
        // only what that screen did.
        assertEquals(AuthorLogin.class.getName(), started());

        SharedPreUtils.setBoolean(first, "isLogin", true);
        SplashActivity again = Host.open(SplashActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tiaoguo).getVisibility());   // the stored SplashImg loaded
        // Right after opening, a logged-in splash starts nothing; only its timer moves on.
        assertEquals(null, started());
        // Polls at most 100 times, 100 ms apart (about 10 s in all), and stops as soon as the
        // screen finishes.
        for (int i = 0; i < 100 && !again.isFinishing(); i++) {
            Thread.sleep(100);   // the app's java.util.Timer (4 s) runs in real time, in its own thread
        }
        assertEquals(MenuActivity.class.getName(), started());
        assertTrue(again.isFinishing());

        // no network at all: straight on, once
        Host.backend().stop();
        try {
            // Clearing the active network info makes the device report no connection at all, on
            // top of the stopped backend.
            shadowOf((ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            SplashActivity off = Host.open(SplashActivity.class, null);
            assertEquals(MenuActivity.class.getName(), started());
            // A second empty read of the queue proves the menu was started exactly once.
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
        assertNotNull(GetUserInfoObject.getObject(login));   // nothing stored yet
        // Each row holds an account, a password and the expected toast: an empty account, an
        // account with an underscore, and a five-character password.
        String[][] cases = {{"", "secret01", "账号或密码不能为空！！"}, {"ab_12345", "secret01", "账号格式为6-16英文和数字！"},
                {"nobody01", "12345", "密码格式为6-16英文和数字！"}};
        for (String[] c : cases) {
            Host.type(login, R.id.account, c[0]);
            Host.type(login, R.id.pwd, c[1]);
            Host.click(login, R.id.login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The remainder keeps at most eight digits, e.g. 123456789012 % 100000000 = 56789012 gives
        // "nobody56789012", so the name is unlikely to be registered.
        Host.type(login, R.id.account, "nobody" + (System.nanoTime() % 100000000));
        Host.type(login, R.id.pwd, "secret01");
        Host.click(login, R.id.login);
        // The error notice must be the latest dialog and the only one still showing.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码错误", Host.text(notice.getWindow().getDecorView(), R.id.dialog_cotent));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertEquals(d == notice, d.isShowing());   // the notice, not the spinner under it
        }
        // A refused login starts no screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Host.backend().stop();
        try {
            Host.click(login, R.id.login);
            assertEquals("网络状况不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
            // The network toast must come with no progress dialog left up.
            assertTrue(spinnerGone());
        } finally {
            Host.backend();
        }
    }

    @Test
    public void weChatSignInNewAccountCompletesProfileKnownGoesToMenu() {
        Host.backend();
        // A new id in the WeChat db means the first sign-in makes a new account and goes to
        // profile completion.
        ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), Wechat.NAME).getDb().putUserData("wx" + System.nanoTime(), "微信用户", "");
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.wxlogin);
        assertEquals(CompleteUserInfoActivity.class.getName(), started());
        UserInfo user = GetUserInfoObject.getObject(login);
        assertEquals("微信用户", user.UName);
        assertEquals(user.ULoginID, EMChatManager.getInstance().getCurrentUser());
        assertTrue(SharedPreUtils.getBoolean(login, "isLogin") && login.isFinishing());

        // A second sign-in with the same db entry finds the existing account, so it opens the menu
        // and keeps the same UID.
        Host.click(Host.open(AuthorLogin.class, null), R.id.wxlogin);
        assertEquals(MenuActivity.class.getName(), started());
        assertEquals(user.UID, GetUserInfoObject.getObject(login).UID);
        Host.backend().stop();
        try {
            Host.click(Host.open(AuthorLogin.class, null), R.id.wxlogin);
            assertEquals("网络状况不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
            assertTrue(spinnerGone());
        } finally {
            Host.backend();
        }
    }

    @Test
    public void qqNewAccountCompletesProfileAndSeesMenu() {
        Host.backend();
        PlatformDb qq = ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QQ.NAME).getDb();
        // With a null id, Platform.authorize() calls onCancel, so the app must take its spinner
        // down and start nothing.
        qq.putUserData(null, null, null);
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.qqlogin);
        assertTrue(spinnerGone());   // sign-in cancelled
        qq.putUserData("qq" + System.nanoTime(), "QQ用户", "");
        Host.click(login, R.id.qqlogin);
        CompleteUserInfoActivity complete = (CompleteUserInfoActivity) Host.next();
        Host.fill(complete, R.id.pi_content, UserInfioIntroduceActivity.class, "内科医生");
        Host.fill(complete, R.id.ks_content, AddUserInfoActivity.class, "内科");
        Host.fill(complete, R.id.city_content, AddUserInfoActivity.class, "青岛");
        Host.fill(complete, R.id.age_content, AddUserInfoActivity.class, "35");
        // Sex is chosen by tapping the option's text in what the click opens.
        Host.click(complete, R.id.sex_content);
        Host.tap(complete, "男");
        Host.click(complete, R.id.summit);
        assertEquals(MenuActivity.class.getName(), started());
        // The saved profile is read back from the backend by UID, and each field is checked as a
        // JSON substring; tapping the first sex option must store "1".
        String saved = Host.post("GetUserInfo", "UID", GetUserInfoObject.getObject(login).UID);
        for (String s : new String[] {"\"Remark\":\"内科医生\"", "\"Office\":\"内科\"", "\"City_CID\":\"青岛\"",
                "\"Age\":\"35\"", "\"Sex\":\"1\""}) {
            // The whole response is the failure message, so a missing field shows what was saved.
            assertTrue(saved, saved.contains(s));
        }
    }

    @Test
    public void registerChecksAndHeadPictureFromCamera() {
        Host.backend();
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.regist);
        UserRegistActivity regist = Host.openForResult(login, UserRegistActivity.class);
        // Same scheme as the login test: "head" plus at most eight digits, so the account is at
        // most 12 characters long.
        String account = "head" + (System.nanoTime() % 100000000);
        // Each row holds an account and the expected toast: empty, too short, and valid with the
        // five-character password typed below.
        String[][] cases = {{"", "全部内容为必填内容！"}, {"ab", "账号格式为6-16位英文和数字！"}, {account, "密码格式为6-16位英文和数字！"}};
        Host.type(regist, R.id.nickName_et, "小李");
        for (String[] c : cases) {
            Host.type(regist, R.id.account_et, c[0]);
            Host.type(regist, R.id.pwd_et, "12345");
            Host.type(regist, R.id.repwd_et, "12345");
            Host.click(regist, R.id.submit);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        Host.mediaStore(null);
        Host.click(regist, R.id.user_head);
        Host.tap(regist, "拍照");
        // Taking a photo must start a capture intent for a result; its OK result must then start a
        // crop intent.
        Intent camera = shadowOf(regist).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(regist).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(regist).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result hands back a 200×300 bitmap under "data" as the new head picture.
        shadowOf(regist).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)));
        Host.type(regist, R.id.pwd_et, "secret01");
        Host.type(regist, R.id.repwd_et, "secret01");
        // A submit without the backend must leave no spinner and keep the screen open; the next
        // submit then succeeds.
        Host.offline(() -> Host.click(regist, R.id.submit));
        assertTrue(spinnerGone() && !regist.isFinishing());
        Host.click(regist, R.id.submit);
        assertTrue(regist.isFinishing());
        UserInfo user = GetUserInfoObject.getObject(regist);
        // The stored head picture must be an http URL under /files/ ending in .jpg; the failure
        // message shows the value.
        assertTrue(user.HeadImg, user.ULoginID.equals(account) && user.HeadImg.matches("http://.*/files/.*\\.jpg"));
    }

    @Test
    public void mainMenuTabsSwitchAndExitBroadcastClosesIt() {
        Host.login(Host.reg("menu", "GeographyX", "120", "GeographyY", "36"));
        MenuActivity menu = Host.open(MenuActivity.class, null);
        FragmentManager fm = menu.getSupportFragmentManager();
        // Each row pairs a tab's view id with the fragment class whose name is its tag in the
        // fragment manager.
        Object[][] tabs = {{R.id.tab_find, FXFragment.class}, {R.id.tab_mine, MyFragment.class}, {R.id.tab_study, StudyFragment.class}};
        for (Object[] t : tabs) {
            Host.click(menu, (Integer) t[0]);
            for (Object[] o : tabs) {
                Fragment f = fm.findFragmentByTag(((Class<?>) o[1]).getName());
                // After each click, only the clicked tab's fragment exists and is visible; o == t
                // compares the rows by identity.
                assertEquals(o == t, f != null && f.isVisible());
            }
        }
        menu.sendBroadcast(new Intent("exit"));
        // Lets the "exit" broadcast be delivered before the finishing check.
        Host.settle();
        assertTrue(menu.isFinishing());
    }

    /** No progress dialog of the app is left showing. */
    private static boolean spinnerGone() {
        // Only ProgressDialog instances count, so an error notice left showing does not make this
        // false.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog && d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** The class name of the screen the app started last, taken off the queue. */
    private static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing is queued, so tests can assert that no screen was started.
        return i == null ? null : i.getComponent().getClassName();
    }
}
