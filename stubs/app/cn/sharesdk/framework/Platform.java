// Stand-in for ShareSDK (QQ / WeChat sign-in), kept in stubs/: the sign-in services can't be had, so
// authorize() completes with the account put into this platform's PlatformDb, or cancels when there is none.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private final int id;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;

    Platform(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Posts the result to the main thread: onComplete(this, ACTION_AUTHORIZING, empty map) when the db holds
     * a user id, else onCancel(this, ACTION_AUTHORIZING).
     */
    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l == null) {
                    return;
                }
                if (db.getUserId() != null) {
                    l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                } else {
                    l.onCancel(Platform.this, ACTION_AUTHORIZING);
                }
            }
        });
    }
}
