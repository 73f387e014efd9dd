/*
 * Drives the course screens end to end in Robolectric against the backend that Host runs, with a
 * freshly registered learner for each test. Each test opens or builds an activity and acts on its
 * views. It then lets queued work finish with Host.settle and takes any newly started activity
 * from Host.next. It checks texts, toasts and dialog contents, and reads balances back with
 * Host.post. Dialog checks and clicks always use the most recent dialog, so each one refers to
 * whatever the step before it opened.
 */
package com.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordalix.bean.UserInfo;
import com.lordalix.bean.UserInfoTotal;
import com.lordalix.utils.SharedPreUtils;
import com.lordalix.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Online and offline courses, search, buying inside a course page, recharge. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * The signed-in learner. Its UID goes into course URLs and balance queries, and its UCode goes
     * into recharge check strings.
     */
    private UserInfo me;

    @Before
    public void signedIn() {
        // Registers and logs in a new user before every test, so each test starts with a balance
        // of 0.00 and no course bought.
        me = new Gson().fromJson(Host.login(Host.reg("学员")), UserInfoTotal.class).Data;
    }

    @Test
    public void onlineCoursesPageAndBuy() throws Exception {
        // Opens the online course list from the main menu tile.
        Host.click(Host.open(MenuActivity.class, null), R.id.layout_zxkc);
        ClassOnLineActivity act = (ClassOnLineActivity) Host.next();
        LinearLayout bar = act.findViewById(R.id.modelinearLayout);
        assertEquals(3, bar.getChildCount());
        assertEquals("单病种", ((TextView) bar.getChildAt(0)).getText());
        // The category names are also saved to preferences under "kctype", which the reopen at the
        // end of this test relies on.
        assertTrue(SharedPreUtils.getInfo(act, "kctype").contains("临床技能"));
        ViewPager pager = act.findViewById(R.id.msViewPager);
        PullToRefreshListView list = list(pager, 0);
        // The first page holds 10 rows with both pull directions on. Loading more adds the last 2
        // rows and, because that page came back short, leaves only pull-down.
        assertEquals(10, rows(list));
        assertEquals(Mode.BOTH, list.getMode());
        Host.pull(list, false);
        assertEquals(12, rows(list));
        assertEquals(Mode.PULL_FROM_START, list.getMode());
        // A pull-down refresh drops back to the first 10 rows and turns pull-up on again.
        Host.pull(list, true);
        assertEquals(10, rows(list));
        assertEquals(Mode.BOTH, list.getMode());
        // With Host.down given no reply body, both pulls fail: the network-problem toast shows and
        // the list ends with no rows.
        Host.down(null, () -> {
            Host.pull(list, false);
            Host.pull(list, true);
        });
        assertEquals("网络状况不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list));
        // A reply carrying an error code shows its ErrMsg in a dialog instead of rows. A normal
        // pull afterwards brings the 10 rows back.
        Host.down("{\"ErrCode\":\"2001\",\"ErrMsg\":\"系统繁忙\"}", () -> Host.pull(list, true));
        assertEquals("系统繁忙", dialogText());
        Host.pull(list, true);
        assertEquals(10, rows(list));

        // Positions are ListView positions, with the header included. A free course opens its page
        // directly, with no dialog.
        tap(list, 1);   // free
        assertEquals(page(1), Host.next().getIntent().getStringExtra("url"));
        // Course 3 costs 10 coins. Confirming with an empty balance shows the insufficient-coins
        // dialog and starts nothing, while cancelling still opens the course page without buying.
        tap(list, 3);   // 10 coins, none yet
        assertEquals("此课程一次性购买需要10.0学币", dialogText());
        dialogClick(R.id.ok);
        assertEquals("学习币不足", dialogText());
        assertNull(Host.next());
        tap(list, 3);
        dialogClick(R.id.cancle);
        assertEquals(page(3), Host.next().getIntent().getStringExtra("url"));
        // After a paid 10-coin recharge, confirming buys the course. A toast shows, the page opens
        // and the balance falls from 10.00 to 0.00.
        coins("10");
        tap(list, 3);
        dialogClick(R.id.ok);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(page(3), Host.next().getIntent().getStringExtra("url"));
        assertTrue(Host.post("GetUserMoney", "UID", me.UID).contains("\"0.00\""));
        tap(list, 3);   // bought now
        assertEquals(page(3), Host.next().getIntent().getStringExtra("url"));

        // The second category loads 8 rows, fewer than a page, so its list starts with pull-up
        // already off.
        bar.getChildAt(1).performClick();
        Host.settle();
        assertEquals(8, rows(list(pager, 1)));
        assertEquals(Mode.PULL_FROM_START, list(pager, 1).getMode());
        bar = Host.open(ClassOnLineActivity.class, null).findViewById(R.id.modelinearLayout);   // from the cached kctype
        assertEquals(3, bar.getChildCount());
    }

    @Test
    public void offlineCourseSignUp() {
        // Opening the offline list with the device offline shows the no-network toast, a different
        // text from the one for a failed request.
        Host.offline(() -> Host.open(ClassOffLineActivity.class, null));
        assertEquals("网络不可用，请检查网络设置！", ShadowToast.getTextOfLatestToast());
        Host.click(Host.open(MenuActivity.class, null), R.id.layout_xxkc);
        Activity act = Host.next();
        PullToRefreshListView list = act.findViewById(R.id.pullListView);
        // Four offline courses, all on one page.
        assertEquals(4, rows(list));
        Host.down(null, () -> Host.pull(list, true));
        assertEquals("网络状况不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
        Host.pull(list, true);
        assertEquals(4, rows(list));
        // Row 1 opens that course's web page, loaded for course 26.
        tap(list, 1);
        Activity web = Host.next();
        assertEquals(ReporttWebActivity.class, web.getClass());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webViewId)).getLastLoadedUrl().endsWith("/course/26?cid=26"));
        // Signing up goes through the form reached from the web page. The pay dialog quotes the
        // 50-coin fee before any field is checked.
        Host.click(web, R.id.tv_report);
        Activity report = Host.next();
        Host.click(report, R.id.tv_pay);
        assertEquals("您需要支付50.0000学币，确定要付费吗？", dialogText());
        dialogClick(R.id.ok);
        assertEquals("所有内容不能为空！", ShadowToast.getTextOfLatestToast());
        // Fields are checked only after confirming: first that none is empty, then the phone
        // format. 12345678901 is rejected and 13912345678 passes.
        Host.type(report, R.id.et_name, "李明");
        Host.type(report, R.id.et_phone, "12345678901");
        Host.click(report, R.id.tv_pay);
        dialogClick(R.id.ok);
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        Host.type(report, R.id.et_phone, "13912345678");
        // Offline, confirming leaves no dialog showing and no reply dialog follows.
        Host.offline(() -> {
            Host.click(report, R.id.tv_pay);
            dialogClick(R.id.ok);
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Online with no coins, a recharge prompt appears and its OK opens the recharge screen.
        Host.click(report, R.id.tv_pay);
        dialogClick(R.id.ok);
        assertEquals("余额不足！需要去充值学币吗？", dialogText());
        dialogClick(R.id.ok);
        assertEquals(CZActivity.class, Host.next().getClass());
        // 60 coins cover the 50-coin fee, so 10.00 is left after the sign-up succeeds.
        coins("60");
        Host.click(report, R.id.tv_pay);
        dialogClick(R.id.ok);
        assertEquals("报名成功", dialogText());
        assertTrue(Host.post("GetUserMoney", "UID", me.UID).contains("\"10.00\""));
    }

    @Test
    public void searchFromBothLists() {
        // When the category request fails, search still starts, with "0" as the category id.
        Host.down(null, () -> Host.click(Host.open(ClassOnLineActivity.class, null), R.id.search));   // no categories
        assertEquals("0", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ctid"));
        ClassOnLineActivity online = Host.open(ClassOnLineActivity.class, null);
        Host.click(online, R.id.search);
        SearchActivity search = (SearchActivity) Host.next();
        // An empty query is refused with a toast.
        search(search, "");
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        // One online course matches. Tapping it gives the same 10-coin dialog as the list, and
        // cancelling opens course 3's page.
        search(search, "冠心病");
        ListView results = search.findViewById(R.id.listView);
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        assertEquals("此课程一次性购买需要10.0学币", dialogText());
        dialogClick(R.id.cancle);
        assertEquals(page(3), Host.next().getIntent().getStringExtra("url"));
        // This submit is not followed by Host.settle, so the next check sees the list before the
        // reply to this query is handled.
        Host.type(search, R.id.query, "无此课程");
        ((TextView) search.findViewById(R.id.query)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, results.getCount());   // no old row to tap while it searches
        // Lets that pending search finish before the offline case below.
        Host.settle();
        // A separate variable is needed because the lambda may only capture an effectively final
        // one, and search is reassigned below.
        SearchActivity first = search;
        Host.offline(() -> search(first, "冠心病"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A search started from the offline list searches offline courses. The match opens the
        // course web page directly with cid 27, with no purchase dialog.
        ClassOffLineActivity offline = Host.open(ClassOffLineActivity.class, null);
        Host.click(offline, R.id.search);
        search = (SearchActivity) Host.next();
        search(search, "心电图");
        results = search.findViewById(R.id.listView);
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReporttWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("27", web.getStringExtra("cid"));
    }

    @Test
    public void payForChapterInsideCoursePage() {
        // Built through a controller so the test can pause, stop and destroy the activity itself
        // later.
        ActivityController<VedioWebActivity> c = Robolectric.buildActivity(VedioWebActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), VedioWebActivity.class).putExtra("url", page(3)).putExtra("title", "在线课程")).setup();
        Host.settle();
        VedioWebActivity act = c.get();
        WebView web = act.findViewById(R.id.webView);
        assertEquals(page(3), shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript bridge is registered under the name APP. Calling pay on it does
        // what the page's script would do.
        VedioWebActivity.Fee app = (VedioWebActivity.Fee) shadowOf(web).getJavascriptInterface("APP");
        String video = "http://203.0.113.10:89/files/chapter-301.mp4";
        // The arguments are chapter id, price, title and video URL, as the dialog text and the
        // played URL below show.
        app.pay("301", "5.00", "冠心病入门第1节", video);
        Host.settle();
        assertEquals("冠心病入门第1节需要5.00学币确定要购买吗？", dialogText());
        dialogClick(R.id.ok);
        // Without coins the purchase fails with a dialog, and the page is not told to play
        // anything.
        assertEquals("学习币不足", dialogText());
        assertEquals(page(3), shadowOf(web).getLastLoadedUrl());
        coins("5");
        app.pay("301", "5.00", "冠心病入门第1节", video);
        Host.settle();
        dialogClick(R.id.ok);
        // A successful purchase makes the page play the chapter through a javascript: URL that
        // calls PlayVideo with the quoted video URL.
        assertEquals("javascript:PlayVideo(\"" + video + "\")", shadowOf(web).getLastLoadedUrl());
        assertEquals("购买成功", dialogText());
        coins("5");
        app.pay("302", "5.00", "冠心病入门第2节", video);
        Host.settle();
        // The confirm click and the destruction of the activity happen in one block synchronized
        // on the backend object.
        synchronized (Host.backend()) {   // the reply comes after the page is closed
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            c.pause().stop().destroy();
        }
        Host.settle();
        // 5 coins in, 5 spent, 5 in, 5 spent ends at 0.00, so chapter 302 was charged even though
        // its page was already gone.
        assertTrue(Host.post("GetUserMoney", "UID", me.UID).contains("\"0.00\""));
    }

    @Test
    public void rechargeStaysUnpaidUntilBillingPays() {
        // Built through a controller so pause().resume() can be run on the menu; the balance text
        // here changes only across such a pause and resume.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        Host.settle();
        Host.click(menu.get(), R.id.tab_mine);
        TextView balance = menu.get().findViewById(R.id.xb_count);
        assertEquals("0.00 学币", balance.getText().toString());
        Host.click(menu.get(), R.id.re_cz);
        Activity cz = Host.next();
        // An empty amount is refused with a toast.
        Host.type(cz, R.id.cz_et, "");
        Host.click(cz, R.id.cz_tv);
        assertEquals("请输入正确格式的金额！", ShadowToast.getTextOfLatestToast());
        // A valid amount opens the payment web page at a /pay/<number> URL. Until the backend pays
        // that order, resuming the menu still shows 0.00.
        Host.type(cz, R.id.cz_et, "30");
        Host.click(cz, R.id.cz_tv);
        Activity pay = Host.next();
        assertEquals(WebActivity.class, pay.getClass());
        String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://.*/pay/\\d+"));
        menu.pause().resume();
        Host.settle();
        assertEquals("0.00 学币", balance.getText().toString());
        // The check string comes from the user's UCode and "30.00". payOrder returning true shows
        // that an order with that string exists, and once it is paid the next resume shows 30.00.
        assertTrue(Host.backend().payOrder(Tools.getRecharge(me.UCode, "30.00")));
        menu.pause().resume();
        Host.settle();
        assertEquals("30.00 学币", balance.getText().toString());
    }

    private PullToRefreshListView list(ViewPager pager, int i) {
        // The fragment's view must already exist, or Fragment.getView returns null.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.pullListView);
    }

    private static int rows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // First checks that the ListView's count matches its adapter. It then drops header and
        // footer views, so 12 adapter rows with one header and one footer give 10.
        assertEquals(lv.getAdapter() == null ? 0 : lv.getAdapter().getCount(), lv.getCount());
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void tap(PullToRefreshListView list, int position) {
        ListView lv = list.getRefreshableView();
        // Clicks with no row view, then lets the work the click starts finish.
        lv.performItemClick(null, position, 0);
        Host.settle();
    }

    private static void search(SearchActivity search, String text) {
        Host.type(search, R.id.query, text);
        ((TextView) search.findViewById(R.id.query)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
    }

    private static String dialogText() {
        // Only valid after the step that opens the dialog being checked, since it reads whichever
        // dialog is latest.
        return Host.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_cotent);
    }

    private static void dialogClick(int id) {
        // Clicks R.id.ok or R.id.cancle in the latest dialog, then settles.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.settle();
    }

    private String page(int cid) {
        // For example, page(3) ends in /course/3?cid=3&uid=<UID>, the URL the app opens for course
        // 3.
        return "http://203.0.113.10:89/course/" + cid + "?cid=" + cid + "&uid=" + me.UID;
    }

    /** Coins come only through a recharge that the billing stand-in is told to pay. */
    private void coins(String money) {
        // The check string ties this order to the payOrder call below, so both use the same UCode
        // and amount.
        Host.post("CreationOrder", "UID", me.UID, "Money", money, "PayCheckStr", Tools.getRecharge(me.UCode, money));
        assertTrue(Host.backend().payOrder(Tools.getRecharge(me.UCode, money)));
    }
}
