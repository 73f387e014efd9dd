/*
 * Sets the given view as content under the given style, then overrides the window size. Any
 * non-positive value falls back to WRAP_CONTENT, so (600, -1) gives a 600-pixel-wide window
 * wrapping its height.
 */
package com.lordalix.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义布局的对话框，宽高传0表示自适应内容
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, View layout, int style) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
	}
}
