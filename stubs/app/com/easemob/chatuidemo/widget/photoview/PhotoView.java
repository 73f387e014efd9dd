// Stand-in for the Easemob chat demo's zoomable PhotoView, kept in stubs/: the chat SDK can't be had, so it
// is a plain ImageView without pinch-zoom.
package com.easemob.chatuidemo.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
