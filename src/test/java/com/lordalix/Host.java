package com.lordalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webserver.WebServerStub;

/** The host's part for tests and the start command: the backend stand-in, and letting the app's work run. */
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
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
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
}
