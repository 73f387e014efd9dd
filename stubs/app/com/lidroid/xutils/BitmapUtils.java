// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), kept in stubs/.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Shows an image from an http(s) URL or a local file path in a view (an ImageView's image, else its
 * background): the loading image at once, then, from a worker thread, the bitmap decoded within the
 * maximum size, or the failed image. No cache. Loads count in HttpUtils.pending().
 */
public class BitmapUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final String TAG = "BitmapUtils";

    /** The URI each view was last asked to show (main thread only), so a reused view keeps the newest. */
    private static final Map<View, String> LAST_URI = new WeakHashMap<>();

    private final Context context;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private int threadPoolSize = 3;
    private ExecutorService executor;
    private int loadingImage;
    private int failedImage;
    private Animation animation;
    private int maxWidth;
    private int maxHeight;
    private Bitmap.Config bitmapConfig;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /** Worker threads for this instance's loads; takes effect if called before the first display. */
    public void configThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public void configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        this.failedImage = resId;
    }

    /** Started on the view when a loaded bitmap is shown (not when a callback shows it). */
    public void configDefaultImageLoadAnimation(Animation animation) {
        this.animation = animation;
    }

    /** Images are decoded no larger than this; without it, no larger than the screen. */
    public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    public <T extends View> void display(T container, String uri) {
        load(container, uri, defaultConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        load(container, uri, config != null ? config : defaultConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        load(container, uri, defaultConfig, callBack);
    }

    private <T extends View> void load(final T container, final String uri, final BitmapDisplayConfig config,
                                       final BitmapLoadCallBack<T> callBack) {
        LAST_URI.put(container, uri);
        if (loadingImage != 0) {
            show(container, drawable(loadingImage));
        }
        if (executor == null) {
            executor = HttpUtils.newPool(threadPoolSize, TAG);
        }
        HttpUtils.PENDING.incrementAndGet();
        executor.execute(() -> {
            Bitmap loaded = null;
            try {
                loaded = decode(uri, config.isAutoRotation());
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot load " + uri + ": " + e);
            }
            final Bitmap bitmap = loaded;
            HttpUtils.runOnMain(() -> {
                if (!TextUtils.equals(uri, LAST_URI.get(container))) {
                    return;
                }
                if (bitmap != null) {
                    if (callBack != null) {
                        callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                    } else {
                        show(container, new BitmapDrawable(context.getResources(), bitmap));
                        if (animation != null) {
                            container.startAnimation(animation);
                        }
                    }
                } else {
                    Drawable failed = failedImage != 0 ? drawable(failedImage) : null;
                    if (callBack != null) {
                        callBack.onLoadFailed(container, uri, failed);
                    } else if (failed != null) {
                        show(container, failed);
                    }
                }
            });
        });
    }

    @SuppressWarnings("deprecation")
    private Drawable drawable(int resId) {
        return context.getResources().getDrawable(resId);
    }

    @SuppressWarnings("deprecation")
    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /** Runs on a worker thread. */
    private Bitmap decode(String uri, boolean autoRotation) throws IOException {
        if (TextUtils.isEmpty(uri)) {
            throw new IOException("no uri");
        }
        boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
        byte[] data = remote ? download(uri) : HttpUtils.readAll(new FileInputStream(uri));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image");
        }
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int maxW = maxWidth > 0 ? maxWidth : screen.widthPixels;
        int maxH = maxHeight > 0 ? maxHeight : screen.heightPixels;
        int sample = 1;
        while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        if (bitmapConfig != null) {
            options.inPreferredConfig = bitmapConfig;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("cannot decode");
        }
        if (autoRotation) {
            int degrees = exifRotation(remote, uri, data);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new IOException("HTTP " + code);
            }
            return HttpUtils.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /** The clockwise turn the image's EXIF orientation asks for (a downloaded image's only from API 24). */
    private static int exifRotation(boolean remote, String uri, byte[] data) throws IOException {
        ExifInterface exif;
        if (!remote) {
            exif = new ExifInterface(uri);
        } else if (Build.VERSION.SDK_INT >= 24) {
            exif = new ExifInterface(new ByteArrayInputStream(data));
        } else {
            return 0;
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
