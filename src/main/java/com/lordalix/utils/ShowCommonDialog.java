/*
 * Shows a message in a dialog built from an inflated notice layout wrapped in MyDialog, where both
 * the ok and cancel buttons only dismiss it.
 */
package com.lordalix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lordalix.R;

public class ShowCommonDialog {
	/**
	 * This is a field so the click listeners can reach it, and each call replaces it with a new
	 * dialog.
	 */
	MyDialog dialog;
	public void showNoticeDialog(String ms,Context mContext){
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.notice_dialog_layout, null);
		dialog = new MyDialog(mContext, 0, 0, view,
				R.style.dialog);
		dialog.show();
		// The views are looked up on the inflated view rather than the dialog, so this must be the
		// same view passed to MyDialog.
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView message = (TextView) view.findViewById(R.id.dialog_cotent);
		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		message.setText(ms);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
