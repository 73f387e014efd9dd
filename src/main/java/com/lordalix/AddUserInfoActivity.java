/*
 * Shows one text field under a title taken from the "title" extra. Pressing commit hands the typed
 * text back to the caller as the "str" extra with RESULT_OK and closes the screen. The back image
 * closes it without setting a result.
 */
package com.lordalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AddUserInfoActivity extends Activity {
	String s;
	@ViewInject(R.id.img_bk)
	ImageView img_bk;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.commit)
	TextView commit;
	@ViewInject(R.id.et)
	EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addinfo_activity);
		Intent intent = getIntent();
		// The title is only stored here; init() writes it to tv_title after injection has filled
		// the view fields.
		s = intent.getStringExtra("title");
		// This must run before init(), which dereferences every @ViewInject field and would
		// otherwise hit nulls.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		et.setGravity(Gravity.TOP);
		tv_title.setText(s);
		img_bk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// setResult does not launch CompleteUserInfoActivity; only the Intent's extras
				// reach the activity that started this one.
				AddUserInfoActivity.this
						.setResult(
								RESULT_OK,
								new Intent(AddUserInfoActivity.this,
										CompleteUserInfoActivity.class)
										.putExtra("str", et.getText()
												.toString()));
				finish();

			}
		});

	}
}
