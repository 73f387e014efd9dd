/*
 * Edits a free-text personal introduction and hands it back to the activity that started this one.
 * The back arrow closes the screen with no result. Commit returns RESULT_OK with the typed text in
 * the "str" extra.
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

public class UserInfioIntroduceActivity extends Activity {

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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userintroduce_activity);
		// Must run after setContentView so the annotated views exist before init uses them.
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		// Makes typed text start at the top of a multi-line box instead of the vertical centre.
		et.setGravity(Gravity.TOP);
		tv_title.setText("个人简介");
		img_bk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfioIntroduceActivity.this.finish();
			}
		});

		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// setResult delivers this intent to the caller. Its only data is the "str" extra
				// holding the entered text, which may be empty. The component set on the intent
				// does not start anything.
				setResult(RESULT_OK, new Intent(UserInfioIntroduceActivity.this,
						CompleteUserInfoActivity.class).putExtra("str",
						et.getText().toString()));
				finish();
			}
		});
	}
}
