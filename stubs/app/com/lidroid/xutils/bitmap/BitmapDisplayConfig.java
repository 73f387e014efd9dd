// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), kept in stubs/.
package com.lidroid.xutils.bitmap;

/**
 * Per-display options for BitmapUtils.display. Only auto-rotation is kept here; the loading and
 * failed images, the maximum size, the animation and the bitmap config are the BitmapUtils defaults.
 */
public class BitmapDisplayConfig {

    private boolean autoRotation;

    /** Turn the image upright as its EXIF orientation says. */
    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    public boolean isAutoRotation() {
        return autoRotation;
    }
}
