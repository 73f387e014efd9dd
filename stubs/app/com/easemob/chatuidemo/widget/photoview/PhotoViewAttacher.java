// Stand-in for the Easemob chat demo's PhotoViewAttacher, kept in stubs/: the chat SDK can't be had; it only
// sets the scale type of the view it is attached to.
package com.easemob.chatuidemo.widget.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }
}
