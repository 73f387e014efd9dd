package com.lordalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.sun.net.httpserver.HttpServer;
import com.lordalix.utils.Constant;
import com.lordalix.utils.SharedPreUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.stream.Stream;

import webserver.WebServerStub;

/** The host's part for tests and the start command: the backend stand-in, letting the app's work run, and the tests' shared steps. */
public final class Host {
    private Host() {
    }

    /** Starts the backend stand-in once, on the port that http.proxyPort names. */
    public static WebServerStub backend() {
        return WebServerStub.start(Integer.getInteger("http.proxyPort"));
    }

    /** Runs the main looper until no HTTP call or image load is pending and nothing is queued. */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (HttpUtils.pending() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (HttpUtils.pending() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the app's calls did not finish");
    }

    /** Opens an activity as the system would, and lets its first calls finish. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return c.get();
    }

    /** Types into a text field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view of the screen and lets what it starts finish. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Opens the screen that {@code caller} started for a result, and returns that screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openForResult(Activity caller, Class<T> cls) {
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return open(cls, intent);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void deliverResult(Activity caller, Activity callee) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle();
    }

    /** Opens the activity that the app asked for last (startActivity), or null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs r with the app's calls sent, in place of the stand-in (kept as it is), to a server that drops them or gives this reply. */
    public static void down(String reply, Runnable r) {
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        s.createContext("/", ex -> {
            if (reply != null) {
                byte[] b = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
            ex.close();
        });
        s.start();
        String port = System.setProperty("http.proxyPort", "" + s.getAddress().getPort());
        try {
            r.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            s.stop(0);
        }
    }

    /** Runs r with the device offline (no active network), then gives the network back. */
    public static void offline(Runnable r) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            r.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(net);
        }
    }

    /** Posts a form (name, value, ...) to the backend stand-in, through the proxy as the app does, and returns the reply. */
    public static String post(String action, String... form) {
        backend();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BaseUrl + action).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user (fresh account, password secret01, the more form fields given) on the stand-in; returns the reply. */
    public static String reg(String name, String... more) {
        String id = "t" + Long.toString(System.nanoTime(), 36);
        return post("UserReg", Stream.concat(Stream.of("Uname", name, "ULoginID", id, "ULoginPWD", "secret01"), Stream.of(more))
                .toArray(String[]::new));
    }

    /** Stores a user's reply as the app stores a login ("userinfo" and "isLogin"); returns the reply. */
    public static String login(String reply) {
        SharedPreUtils.setInfo(RuntimeEnvironment.getApplication(), "userinfo", reply);
        SharedPreUtils.setBoolean(RuntimeEnvironment.getApplication(), "isLogin", true);
        return reply;
    }

    /** A field of the Data object of a backend reply. */
    public static String data(String reply, String key) {
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("Data").get(key).getAsString();
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of a TextView inside a view (a list row, a dialog's decor view). */
    public static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** Taps the last view showing this text (an action sheet's button, shown over the screen) and lets what it starts finish. */
    public static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        settle();
    }

    /** Opens a field's edit screen from {@code caller}, types and confirms, and hands the text back. */
    public static void fill(Activity caller, int id, Class<? extends Activity> editor, String text) {
        click(caller, id);
        Activity edit = openForResult(caller, editor);
        type(edit, R.id.et, text);
        click(edit, R.id.commit);
        deliverResult(caller, edit);
    }

    /** The device's media store: scans the camera's file:// output (targetSdk 22) and answers an album query with albumPath. */
    public static void mediaStore(String albumPath) {
        ContentProvider media = new ContentProvider() {
            public Bundle call(String method, String arg, Bundle extras) {   // scan_file: the file's URI
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                c.addRow(new Object[] {albumPath});
                return c;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /**
     * Pulls a list down (reload) or up (more) as the library does on a real pull, when its mode allows
     * that direction (setRefreshing() alone calls no listener), and checks that the app ends the refresh.
     */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshListView list, boolean down) {
        if (!(down ? list.getMode().showHeaderLoadingLayout() : list.getMode().showFooterLoadingLayout())) {
            throw new AssertionError("the list does not allow that pull");
        }
        PullToRefreshBase.OnRefreshListener2<ListView> listener;
        try {
            java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            f.setAccessible(true);
            listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        list.setRefreshing(false);
        if (down) listener.onPullDownToRefresh(list); else listener.onPullUpToRefresh(list);
        settle();
        if (list.isRefreshing()) {
            throw new AssertionError("the list is still refreshing");
        }
    }
}
