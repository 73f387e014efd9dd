/*
 * Sets a fixed loading message and blocks closing by outside taps. showDialog and demissDialog
 * check isShowing first and log exceptions instead of throwing.
 */
package com.lordalix.utils;

import android.content.Context;

/**
 * 加载中的等待框
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
		setMessage("加载中...");
		setCanceledOnTouchOutside(false);
	}

	/** 没有显示时显示 */
	public void showDialog() {
		if (!isShowing()) {
			try {
				show();
			} catch (Exception e) {
				// 页面已经关闭时忽略
				e.printStackTrace();
			}
		}
	}

	/** 正在显示时关闭，未显示时调用也安全 */
	public void demissDialog() {
		if (isShowing()) {
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
