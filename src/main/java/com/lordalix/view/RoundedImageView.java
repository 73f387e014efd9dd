/*
 * Draws the image clipped to the largest circle that fits inside the view, centred on it. Each
 * draw rebuilds one reused Path, clips the canvas to it, lets ImageView draw inside the clip and
 * then restores the canvas.
 */
package com.lordalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的ImageView（绘制时按内切圆裁剪）
 */
public class RoundedImageView extends ImageView {
	private final Path mClipPath = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A view that has not been laid out has no size, so nothing is drawn, not even the image.
		if (w == 0 || h == 0) {
			return;
		}
		mClipPath.reset();
		// For a 200x100 view the circle is centred at (100, 50) with radius min(200, 100) / 2 =
		// 50, so the left and right quarters stay blank.
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
