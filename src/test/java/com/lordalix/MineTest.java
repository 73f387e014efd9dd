/*
 * Covers the Mine tab through its menu entries: the balance after a recharge and a purchase, the
 * personal page intent, the browsing record, the profile settings with head crop and save, and
 * logging out. Each test registers and logs in a fresh account with Host, sets up state on the
 * backend by direct form posts, then opens the menu and switches to the Mine tab with the helper
 * at the end. Failing backends are simulated with Host.down, which answers with a fixed reply.
 */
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
import android.widget.ListView;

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

/** The Mine tab — balance, my page, browsing record, settings, exit. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void tabShowsBalanceOpensMyPageAndBrowsingRecord() {
        String u = Host.login(Host.reg("小李")), uid = Host.data(u, "UID");
        // The check string for the order comes from the user's UCode and the amount, the same way
        // the app builds it; payOrder then marks that order paid on the backend.
        Host.post("CreationOrder", "UID", uid, "Money", "10", "PayCheckStr", Tools.getRecharge(Host.data(u, "UCode"), "10"));
        assertTrue(Host.backend().payOrder(Tools.getRecharge(Host.data(u, "UCode"), "10")));
        // Buys item 6; the test expects ErrCode "2002". Item 6 is what the browsing record shows
        // below.
        assertEquals("2002", JsonParser.parseString(Host.post("BugCurOrCha", "UID", uid, "DBState", "1", "DBID", "6"))
                .getAsJsonObject().get("ErrCode").getAsString());

        Activity menu = mine();
        // The 10 recharged, less what the purchase cost, is shown as 5.00 with two decimals.
        assertEquals("5.00 学币", Host.text(menu, R.id.xb_count));
        Host.click(menu, R.id.re_wdzy);
        // The personal page is only started, not opened; its intent carries the user's id.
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
        // The course page address carries course id 6 both in the path and as cid, along with the
        // user's id.
        assertTrue(course.getStringExtra("url").endsWith("/course/6?cid=6&uid=" + uid));

        Activity again = Host.open(MenuActivity.class, null);
        // An effectively final copy of the menu is needed inside the lambda.
        Host.down("", () -> Host.click(again, R.id.tab_mine));   // an empty reply leaves the balance as it was
    }

    @Test
    public void settingsEditsProfileAndHeadAndSaves() {
        String u = Host.login(Host.reg("小李"));
        Activity menu = mine();
        Host.click(menu, R.id.re_sz);
        SettingUserInfoActivity s = (SettingUserInfoActivity) Host.next();
        // The nickname field starts with the registered name.
        assertEquals(Host.data(u, "UName"), Host.text(s, R.id.nickName_et));

        Host.click(s, R.id.user_head);
        Host.tap(s, "相册");
        Intent album = shadowOf(s).getNextStartedActivityForResult().intent;
        // The album is opened with a GET_CONTENT request, and its result is expected to lead
        // straight to a crop request for the picked URI.
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(s).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(picked, crop.getData());
        Bitmap head = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The crop returns the head as a bitmap in the "data" extra.
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));

        // Each fill opens the field's editor for a result, types, confirms and hands the text
        // back.
        Host.fill(s, R.id.nicheng, AddUserInfoActivity.class, "新名字");
        Host.fill(s, R.id.ln_jianjie, UserInfioIntroduceActivity.class, "心内科医生");
        Host.fill(s, R.id.ln_ks, AddUserInfoActivity.class, "心内科");
        Host.fill(s, R.id.ln_city, AddUserInfoActivity.class, "杭州");
        Host.fill(s, R.id.ln_age, AddUserInfoActivity.class, "30");
        // The age is shown with a suffix after the number.
        assertEquals("30岁", Host.text(s, R.id.age_content));
        Host.click(s, R.id.ln_sex);
        Host.tap(s, "女");
        assertEquals("女", Host.text(s, R.id.sex_content));

        // The server answers with an error reply; the app must close its progress dialog and show
        // the reply's ErrMsg in a dialog.
        Host.down("{\"ErrCode\":\"2004\",\"ErrMsg\":\"未收到文件\"}", () -> Host.click(s, R.id.summit));
        assertFalse(s.proDialog.isShowing());
        assertEquals("未收到文件", Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_cotent));
        // The second save goes to the working backend and finishes the screen.
        Host.click(s, R.id.summit);
        assertTrue(s.isFinishing());
        UserInfo stored = GetUserInfoObject.getObject(s);
        // The locally stored user holds every edited field, with sex kept as its shown text.
        assertEquals("新名字|心内科医生|心内科|杭州|30|女", String.join("|", stored.UName, stored.Remark, stored.Office,
                stored.City_CID, stored.Age, stored.Sex));
        assertTrue(stored.HeadImg.contains("/files/"));
        JsonObject m = JsonParser.parseString(Host.post("GetUserInfo", "UID", stored.UID)).getAsJsonObject().getAsJsonObject("Data")
                .getAsJsonObject("UIModel");
        // The backend holds the new name, sex as "2" rather than its text, and the same head image
        // address as the local copy.
        assertEquals("新名字|2|" + stored.HeadImg, m.get("UName").getAsString() + "|" + m.get("Sex").getAsString()
                + "|" + m.get("HeadImg").getAsString());
    }

    @Test
    public void exitAsksThenLogsOutClosesMenuAndNextStartGoesToLogin() {
        String u = Host.login(Host.reg("小李"));
        // Logged into chat with the registered login id and password, so the exit can be checked
        // to log out of chat too.
        EMChatManager.getInstance().login(Host.data(u, "ULoginID"), "secret01", null);
        Activity menu = mine();
        Host.click(menu, R.id.exit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", Host.text(ask.getWindow().getDecorView(), R.id.dialog_cotent));
        ask.findViewById(R.id.cancle).performClick();
        Host.settle();
        // Cancelling leaves the login flag and the menu as they were.
        assertTrue(SharedPreUtils.getBoolean(menu, "isLogin"));
        assertFalse(menu.isFinishing());

        Host.click(menu, R.id.exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Host.settle();
        assertFalse(SharedPreUtils.getBoolean(menu, "isLogin"));
        assertTrue(menu.isFinishing());
        // Confirming clears the login flag, closes the menu and logs out of chat.
        assertFalse(DemoHXSDKHelper.getInstance().isLogined());

        SplashActivity splash = Host.open(SplashActivity.class, null);
        Host.click(splash, R.id.tiaoguo);
        // With the login flag cleared, skipping the splash screen leads to the login screen.
        assertEquals(AuthorLogin.class, Host.next().getClass());
    }

    /**
     * Opens the menu and switches to the Mine tab, settling after each step.
     */
    private static Activity mine() {
        MenuActivity menu = Host.open(MenuActivity.class, null);
        Host.click(menu, R.id.tab_mine);
        return menu;
    }
}
