// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), kept in stubs/.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/** Told on the main thread how a BitmapUtils.display ended; it shows the image itself. */
public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    /** @param failedDrawable the configured failed image, or null if none */
    public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
