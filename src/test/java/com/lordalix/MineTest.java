package com.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordalix.bean.UserInfo;
import com.lordalix.utils.GetUserInfoObject;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Job 17: the Mine tab — balance, my page, browsing record, settings, exit. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void tabShowsBalanceOpensMyPageAndBrowsingRecord() {
        JsonObject u = login();
        String uid = u.get("UID").getAsString();
        post("CreationOrder", "UID", uid, "Money", "10", "PayCheckStr", Tools.getRecharge(u.get("UCode").getAsString(), "10"));
        assertTrue(Host.backend().payOrder(Tools.getRecharge(u.get("UCode").getAsString(), "10")));
        assertEquals("2002", post("BugCurOrCha", "UID", uid, "DBState", "1", "DBID", "6").get("ErrCode").getAsString());

        Activity menu = mine();
        assertEquals("5.00 学币", text(menu, R.id.xb_count));
        Host.click(menu, R.id.re_wdzy);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(uid, page.getStringExtra("id"));

        Host.click(menu, R.id.re_lajl);
        SeekHistoryActivity record = (SeekHistoryActivity) Host.next();
        ListView list = record.findViewById(R.id.pullListView);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent course = shadowOf(record).getNextStartedActivity();
        assertEquals(VedioWebActivity.class.getName(), course.getComponent().getClassName());
        assertTrue(course.getStringExtra("url").endsWith("/course/6?cid=6&uid=" + uid));
    }

    @Test
    public void settingsEditsProfileAndHeadAndSaves() {
        JsonObject u = login();
        Activity menu = mine();
        Host.click(menu, R.id.re_sz);
        SettingUserInfoActivity s = (SettingUserInfoActivity) Host.next();
        assertEquals(u.get("UName").getAsString(), text(s, R.id.nickName_et));

        Host.click(s, R.id.user_head);
        sheet(s, "相册");
        Intent album = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(s).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        Bitmap head = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));

        edit(s, R.id.nicheng, AddUserInfoActivity.class, "新名字");
        edit(s, R.id.ln_jianjie, UserInfioIntroduceActivity.class, "心内科医生");
        edit(s, R.id.ln_ks, AddUserInfoActivity.class, "心内科");
        edit(s, R.id.ln_city, AddUserInfoActivity.class, "杭州");
        edit(s, R.id.ln_age, AddUserInfoActivity.class, "30");
        assertEquals("30岁", text(s, R.id.age_content));
        Host.click(s, R.id.ln_sex);
        sheet(s, "女");
        assertEquals("女", text(s, R.id.sex_content));

        Host.click(s, R.id.summit);
        assertTrue(s.isFinishing());
        UserInfo stored = GetUserInfoObject.getObject(s);
        assertEquals("新名字|心内科医生|心内科|杭州|30|女", String.join("|", stored.UName, stored.Remark, stored.Office,
                stored.City_CID, stored.Age, stored.Sex));
        assertTrue(stored.HeadImg.contains("/files/"));
        JsonObject m = post("GetUserInfo", "UID", stored.UID).getAsJsonObject("Data").getAsJsonObject("UIModel");
        assertEquals("新名字|2|" + stored.HeadImg, m.get("UName").getAsString() + "|" + m.get("Sex").getAsString()
                + "|" + m.get("HeadImg").getAsString());
    }

    @Test
    public void exitAsksThenLogsOutClosesMenuAndNextStartGoesToLogin() {
        JsonObject u = login();
        EMChatManager.getInstance().login(u.get("ULoginID").getAsString(), "secret01", null);
        Activity menu = mine();
        Host.click(menu, R.id.exit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", ((TextView) ask.findViewById(R.id.dialog_cotent)).getText().toString());
        ask.findViewById(R.id.cancle).performClick();
        Host.settle();
        assertTrue(SharedPreUtils.getBoolean(menu, "isLogin"));
        assertFalse(menu.isFinishing());

        Host.click(menu, R.id.exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Host.settle();
        assertFalse(SharedPreUtils.getBoolean(menu, "isLogin"));
        assertTrue(menu.isFinishing());
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());

        SplashActivity splash = Host.open(SplashActivity.class, null);
        Host.click(splash, R.id.tiaoguo);
        assertEquals(AuthorLogin.class, Host.next().getClass());
    }

    private static int n;

    /** A new user registered on the stand-in and stored as the app stores a login. */
    private static JsonObject login() {
        Host.backend();
        JsonObject reply = post("UserReg", "Uname", "小李" + n, "ULoginID", "mine" + System.nanoTime() % 100000000 + n++,
                "ULoginPWD", "secret01", "HeadImg", "");
        SharedPreUtils.setInfo(RuntimeEnvironment.getApplication(), "userinfo", reply.toString());
        SharedPreUtils.setBoolean(RuntimeEnvironment.getApplication(), "isLogin", true);
        return reply.getAsJsonObject("Data");
    }

    private static Activity mine() {
        MenuActivity menu = Host.open(MenuActivity.class, null);
        Host.click(menu, R.id.tab_mine);
        return menu;
    }

    private static void edit(Activity s, int id, Class<? extends Activity> cls, String value) {
        Host.click(s, id);
        Activity e = Host.openForResult(s, cls);
        Host.type(e, R.id.et, value);
        Host.click(e, R.id.commit);
        Host.deliverResult(s, e);
    }

    /** Taps the action sheet's button with this title. */
    private static void sheet(Activity a, String title) {
        View v = find(a.getWindow().getDecorView(), title);
        v.performClick();
        Host.settle();
    }

    private static View find(View v, String title) {
        if (v instanceof TextView && title.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), title);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JsonObject post(String action, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:89/WebServer/WebServerApi.ashx/"
                    + action).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
