/*
 * Exercises the find-people features in Robolectric: nearby lists ordered by distance and paged,
 * shake matching from accelerometer events, person pages with chat, friend requests and photo
 * upload, and the two photo viewers. Each test registers its users through Host with coordinates
 * and feeds a GPS location to the app. It drives the UI with touch and sensor events and settles
 * queued work after each step. A shared counter moves each test to its own longitude, so the
 * nearest users in a list are the ones that test registered.
 */
package com.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordalix.bean.ClassInfo;
import com.lordalix.bean.EntityUser;
import com.lordalix.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Nearby people, shake, person pages and photo viewers, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindPersonTest {
    /**
     * The base URL of files the backend serves, and the toast text shown when a request fails.
     */
    private static final String FILES = "http://203.0.113.10:89/files/", NET = "网络状况不佳，请检查网络！";
    /**
     * Bumped by each location test. The tests use 80 + 2*area (always even) and 81 + 2*area
     * (always odd), so no two tests share a longitude.
     */
    private static int area;

    @Test
    public void nearbyNeedsALocationThenListsByDistancePagedFilteredAndOpensAPerson() throws Exception {
        // For example, the first call with area 0 gives longitude 80.
        double x = 80 + 2 * area++;
        Host.login(reg(x, 30));
        String[] n = neighbours(x);
        Activity menu = Host.open(MenuActivity.class, null);
        Host.click(menu, R.id.tab_find);
        // Before a location is known, the find tab only toasts that locating is in progress.
        assertEquals("正在定位中,请稍后再试...", ShadowToast.getTextOfLatestToast());

        // Once located, a 600 px finger drag downward refreshes the list.
        locate(x);
        PullToRefreshListView list = (PullToRefreshListView) menu.findViewById(R.id.lv_nearby);
        pull(list, 600);
        ListView lv = list.getRefreshableView();
        assertEquals(12, lv.getCount());   // a page of 10 between the list's own header and footer
        assertEquals(n[0], user(lv, 0).uName);
        // Neighbour 0 is 0.01 degree of latitude north, about 1.11 km. Child 1 is the first user
        // row below the header.
        assertTrue(((TextView) lv.getChildAt(1).findViewById(R.id.tv_info)).getText().toString().startsWith("1.11km | "));
        // Dragging 600 px upward loads the second page, which holds neighbours 10 and 11.
        pull(list, -600);
        assertEquals(n[10], user(lv, 10).uName);
        Host.pull(list, true);   // the last page was short: a pull down still reloads
        assertEquals(12, lv.getCount());

        // Choosing women closes the popup and keeps only the odd neighbours, so n[1] comes first
        // and every row has sex 2.
        PopupWindow popup = filter(menu, R.id.linear_women);
        assertTrue(!popup.isShowing());
        assertEquals(n[1], user(lv, 0).uName);
        // Indexes 1 to count-2 skip the header and the footer.
        for (int i = 1; i < lv.getCount() - 1; i++) {
            assertEquals(2, ((EntityUser) lv.getAdapter().getItem(i)).sex);
        }
        // Opens the first user row; the person page shows that user's name and sex.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Activity person = Host.next();
        assertEquals(n[1], Host.text(person, R.id.tv_center_name));
        assertEquals("女", Host.text(person, R.id.tv_center_sex));
    }

    @Test
    public void shakeSearchesAndListensAgainUntilAMatchOpensTheResultsFilteredAndPaged() throws Exception {
        Host.backend().stop();   // a fresh backend: no one else has a location yet
        double x = 81 + 2 * area++;
        Host.login(reg(x, 30));
        // Adds an accelerometer to the shadow SensorManager so the shake screen has a sensor to
        // listen to.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(acc);
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        Activity menu = c.get();
        Host.click(menu, R.id.tab_find);
        Host.click(menu, R.id.rbo_snake);
        // On the shake tab the filter button is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_right).getVisibility());
        // Pausing unregisters the listener and resuming registers it again.
        c.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        c.resume();
        // A shake before any location is known starts the shake animation, asks for the position
        // and keeps listening.
        shake(sensors, acc);
        assertNotNull(menu.findViewById(R.id.shakeImgUp).getAnimation());
        Host.settle();
        assertEquals("正在获取您的位置...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // With a location but no neighbours yet, a shake finds no match, keeps listening and opens
        // nothing.
        locate(x);
        shake(sensors, acc);
        Host.settle();
        assertEquals("没有匹配到,请重新搜索...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertEquals(null, Host.next());

        String[] n = neighbours(x);
        // With 12 neighbours, a shake unregisters the listener and opens the results: 10 users
        // between header and footer. Pulling up adds the other 2.
        shake(sensors, acc);
        Host.settle();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        Activity found = Host.next();
        PullToRefreshListView list = (PullToRefreshListView) found.findViewById(R.id.lv_find_result);
        ListView lv = list.getRefreshableView();
        assertEquals(12, lv.getCount());
        pull(list, -600);
        assertEquals(14, lv.getCount());
        assertEquals(n[11], user(lv, 11).uName);

        // Men only leaves the 6 even neighbours plus header and footer, 8 rows. n[10] is the sixth
        // man, at user index 5.
        filter(found, R.id.linear_man);
        assertEquals(8, lv.getCount());
        assertEquals(n[10], user(lv, 5).uName);
        // The first man is n[0], and his page shows 男.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Activity person = Host.next();
        assertEquals(n[0], Host.text(person, R.id.tv_center_name));
        assertEquals("男", Host.text(person, R.id.tv_center_sex));

        c.pause().resume();   // back from the results, listening again; now the server can't be reached
        // With the backend stopped every request fails. The finally block calls Host.backend()
        // again so later tests get a backend.
        Host.backend().stop();
        try {
            // A failed shake request shows the network toast and leaves the listener registered.
            shake(sensors, acc);
            Host.settle();
            assertEquals(NET, ShadowToast.getTextOfLatestToast());
            assertEquals(1, shadowOf(sensors).getListeners().size());
            // Clearing toasts makes the next check depend only on the results screen's own toast.
            ShadowToast.reset();
            // Ten copies of one user make a full page, so pull-up asks the server for more and
            // fails.
            Host.pull((PullToRefreshListView) Host.open(FindResultActivity.class, new Intent().putExtra("result",
                    new ArrayList<>(Collections.nCopies(10, user(lv, 0))))).findViewById(R.id.lv_find_result), false);
            assertEquals(NET, ShadowToast.getTextOfLatestToast());
        } finally {
            Host.backend();
        }
    }

    @Test
    public void anothersPageShowsTheProfileAndOffersChatAndFriendOwnPageAddsAPhoto() throws Exception {
        // Both users are at (0, 0); only me is logged in, while other is just registered.
        String me = Host.login(reg(0, 0));
        String other = reg(0, 0), uid = Host.data(other, "UID");
        // Fills other's profile with two photos, then adds 10 coins and buys course 3 so it
        // appears in their course list.
        Host.post("UpdateUserInfo", "UID", uid, "Remark", "擅长心电图", "Sex", "男", "Office", "心内科", "City_CID", "武汉",
                "Age", "35", "ImgList", "[\"" + FILES + "cover.png\",\"" + FILES + "splash.png\"]");
        String check = com.lordalix.utils.Tools.getRecharge(Host.data(other, "UCode"), "10");
        Host.post("CreationOrder", "UID", uid, "Money", "10", "PayCheckStr", check);
        assertTrue(Host.backend().payOrder(check));
        Host.post("BugCurOrCha", "UID", uid, "DBState", "1", "DBID", "3");
        Activity page = Host.open(PersonCenterActivity.class, new Intent().putExtra("id", uid));
        assertEquals(Arrays.asList(Host.data(other, "UName"), "擅长心电图", "武汉", "35", "男", "心内科"),
                Arrays.asList(Host.text(page, R.id.tv_center_name), Host.text(page, R.id.tv_center_remark),
                        Host.text(page, R.id.tv_center_city), Host.text(page, R.id.tv_center_age),
                        Host.text(page, R.id.tv_center_sex), Host.text(page, R.id.tv_center_ative)));
        AdapterView<?> photos = (AdapterView<?>) page.findViewById(R.id.hlv_dev);
        assertEquals(FILES + "splash.png", photos.getAdapter().getItem(1));
        ListView courses = (ListView) page.findViewById(R.id.lv_person);
        assertEquals("冠心病入门", ((ClassInfo) courses.getAdapter().getItem(0)).CName);
        // Tapping the second photo opens the viewer on page 1.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Activity viewer = Host.next();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());

        Host.click(page, R.id.linear_chat);
        Activity chat = Host.next();
        assertEquals(ChatActivity.class, chat.getClass());
        // Chat opens with other's login id.
        assertEquals(Host.data(other, "ULoginID"), chat.getIntent().getStringExtra("userId"));
        // Friend requests need a chat login. Replies arrive asynchronously, so awaitToast polls
        // for the failure text while logged out and for the success text after logging in as me.
        EMChatManager.getInstance().logout();
        Host.click(page, R.id.linear_add);
        awaitToast(page.getString(R.string.Request_add_buddy_failure) + "not logged in to the chat");
        EMChatManager.getInstance().login(Host.data(me, "ULoginID"), "secret01", null);
        Host.click(page, R.id.linear_add);
        awaitToast(page.getString(R.string.send_successful));

        Activity own = Host.open(PersonCenterActivity.class, new Intent().putExtra("id", Host.data(me, "UID")));
        // On one's own page the bottom bar is hidden and the first photo slot adds a photo.
        assertEquals(View.GONE, own.findViewById(R.id.linear_bottom).getVisibility());
        photos = (AdapterView<?>) own.findViewById(R.id.hlv_dev);
        photos.getChildAt(0).findViewById(R.id.item_iv_photo).performClick();
        Host.settle();
        Host.tap(own, "相册");
        // The album pick is rejected, so the photo list keeps its single item.
        RoboCursor none = new RoboCursor();   // the picked image is neither JPEG nor PNG
        none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        shadowOf(own.getContentResolver()).setCursor(none);
        shadowOf(own).receiveResult(shadowOf(own).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals(1, photos.getAdapter().getCount());
        photos.getChildAt(0).findViewById(R.id.item_iv_photo).performClick();
        Host.settle();
        // The camera path needs mounted external storage. The test writes the shot itself to
        // qimg.jpg before returning RESULT_OK.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.mediaStore(null);
        Host.tap(own, "拍照");
        Intent camera = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/qimg.jpg")) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(own).receiveResult(camera, Activity.RESULT_OK, null);
        Host.settle();
        // The uploaded photo's URL comes first and is still there after reopening the page, so the
        // server saved it.
        String url = (String) photos.getAdapter().getItem(0);
        assertTrue(url, url.startsWith(FILES));
        own = Host.open(PersonCenterActivity.class, new Intent().putExtra("id", Host.data(me, "UID")));
        assertEquals(url, ((AdapterView<?>) own.findViewById(R.id.hlv_dev)).getAdapter().getItem(0));

        Host.backend().stop();   // the profile can't load: chat has no one to open
        try {
            Activity p = Host.open(PersonCenterActivity.class, new Intent().putExtra("id", uid));
            // Drops activities started while the page opened, so the null check below concerns
            // only the chat click.
            shadowOf(p).clearNextStartedActivities();
            Host.click(p, R.id.linear_chat);
            assertEquals(null, Host.next());
        } finally {
            Host.backend();
        }
    }

    @Test
    public void photoViewersPageAndRotate() {
        Host.backend();
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(FILES + "cover.png", FILES + "splash.png", FILES + "cover.png"));
        // Opens the web image viewer on the second of three URLs.
        ShowWebImageActivity show = Host.open(ShowWebImageActivity.class, new Intent().putStringArrayListExtra("list", urls).putExtra("poi", 1));
        ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(show.pvList.get(1).getDrawable());
        // scal_2 turns the current image +90 and scal_1 turns it -90, so 90 - 90 - 90 ends at -90.
        // Each page keeps its own rotation, so page 2 reaches -90 after one turn.
        Host.click(show, R.id.scal_2);
        assertEquals(90f, show.pvList.get(1).getRotation(), 0);
        Host.click(show, R.id.scal_1);
        Host.click(show, R.id.scal_1);
        assertEquals(-90f, show.pvList.get(1).getRotation(), 0);
        pager.setCurrentItem(2);
        Host.click(show, R.id.scal_1);
        assertEquals(-90f, show.pvList.get(2).getRotation(), 0);
        Host.click(show, R.id.re_bk);
        // re_bk finishes the viewer.
        assertTrue(show.isFinishing());

        // This viewer takes the URLs as a JSON string plus a start index, here 2 of 3.
        Activity browse = Host.open(PhotoBrowseActivity.class, new Intent()
                .putExtra(Constant.IntentResult.STRING, new com.google.gson.Gson().toJson(urls)).putExtra(Constant.IntentResult.RESULT, 2));
        ViewPager vp = (ViewPager) browse.findViewById(R.id.viewpager);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(2, vp.getCurrentItem());
        Host.click(browse, R.id.imgBtn_back);
        assertTrue(browse.isFinishing());
    }

    /** Taps the filter button, then the choice in its popup. */
    private static PopupWindow filter(Activity a, int choice) {
        Host.click(a, R.id.tv_right);
        // Returned so the caller can check that the choice closed it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        Host.settle();
        return popup;
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Up to 300 rounds 10 ms apart, about 3 s, running main-looper tasks each round. The final
        // assert fails with the last toast seen if the text never shows up.
        for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Two accelerometer readings 100 ms apart, the second far from the first: a shake. */
    private static void shake(SensorManager sensors, Sensor acc) throws InterruptedException {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.8f}).build());
        // A real sleep, so the two events are apart in wall-clock time and not only in looper
        // time.
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {15, 15, 25}).build());
    }

    private static EntityUser user(ListView lv, int i) {
        return (EntityUser) lv.getAdapter().getItem(i + 1);   // the list's own header is row 0
    }

    /** Drags the list by dy pixels with a finger (dy > 0: pull down to refresh, dy < 0: pull up for more). */
    private static void pull(PullToRefreshListView v, int dy) {
        ListView lv = v.getRefreshableView();
        // Scrolls to the top for a pull down, or to the last data row (count-2, before the footer)
        // for a pull up, so the list sits at the edge the drag needs.
        lv.setSelection(dy > 0 ? 0 : lv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // All events share one down time and are 20 ms apart. y moves in 20 equal steps to cy +
        // dy, e.g. 30 px per move for dy 600, and the UP stays at the last point.
        long t = SystemClock.uptimeMillis();
        int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
        for (int i = 0; i <= 21; i++) {   // down, 20 moves, up
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, cx, cy + dy * Math.min(i, 20) / 20, 0));
        }
        // A second of looper time lets the pull gesture's delayed work run before settle finishes
        // the load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
    }

    /** Feeds the position (x, 30) to the host's location service, as the device's GPS would. */
    private static void locate(double x) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants fine location and restarts the app's location request before sending the GPS
        // location through the shadow LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MyApplication.getInstance().startLocation();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(x);
        l.setLatitude(30);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Host.settle();
        assertEquals(x, MyApplication.getInstance().mLocation.getLongitude(), 1e-9);
    }

    /** Twelve users north of (x, 30), 1.11 km apart, nearest first; the even ones men, the odd ones women. */
    private static String[] neighbours(double x) {
        String[] n = new String[12];
        for (int i = 0; i < 12; i++) {
            // User i sits 0.01(i+1) degree north, e.g. i = 11 at latitude 30.12. Its sex is then
            // set, and the name from the registration reply is kept.
            n[i] = reg(x, 30 + (i + 1) * 0.01);
            Host.post("UpdateUserInfo", "UID", Host.data(n[i], "UID"), "Sex", i % 2 == 0 ? "男" : "女");
            n[i] = Host.data(n[i], "UName");
        }
        return n;
    }

    /** Registers a user at (x, y) on the backend stand-in; returns the UserReg reply. */
    private static String reg(double x, double y) {
        // The current nano time in base 36 gives each call a new user name.
        return Host.reg("用户" + Long.toString(System.nanoTime(), 36), "GeographyX", "" + x, "GeographyY", "" + y);
    }
}
