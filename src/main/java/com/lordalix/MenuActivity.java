/*
 * Hosts the three-tab main screen. Each tab click is routed to switchTab, which recolors the
 * labels and asks FragmentUtils to show the matching fragment in menu_content while hiding the one
 * recorded in mCurrentFragment. That field must always hold the value switchFragment returns, or
 * the next switch would hide the wrong fragment. A receiver registered in onCreate and
 * unregistered in onDestroy finishes the activity when an "exit" broadcast arrives.
 */
package com.lordalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lordalix.fragment.FXFragment;
import com.lordalix.fragment.MyFragment;
import com.lordalix.fragment.StudyFragment;
import com.lordalix.utils.FragmentUtils;
import com.mibelix.frame.base.BaseActivity;

/**
 * 主界面：学习、发现、我的三个标签
 */
public class MenuActivity extends BaseActivity {
	@ViewInject(R.id.tab_study)
	TextView tab_study;
	@ViewInject(R.id.tab_find)
	TextView tab_find;
	@ViewInject(R.id.tab_mine)
	TextView tab_mine;
	private Fragment mCurrentFragment;

	// 退出登录时关闭主界面
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the platform rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		// Has to come before initViews, since the annotated tab fields stay null until injection
		// fills them.
		ViewUtils.inject(this);
		initViews();
		registerReceiver(exitReceiver, new IntentFilter("exit"));
	}

	@Override
	public void initViews() {
		tab_study.setOnClickListener(mClickListener);
		tab_find.setOnClickListener(mClickListener);
		tab_mine.setOnClickListener(mClickListener);
		// The first switch runs with mCurrentFragment still null, so nothing is hidden and the
		// study fragment is simply added and shown.
		switchTab(tab_study, StudyFragment.class);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_study:
				switchTab(tab_study, StudyFragment.class);
				break;
			case R.id.tab_find:
				switchTab(tab_find, FXFragment.class);
				break;
			case R.id.tab_mine:
				switchTab(tab_mine, MyFragment.class);
				break;
			default:
				break;
			}
		}
	};

	private void switchTab(TextView tab, Class<? extends Fragment> cls) {
		// Exactly one label, the one passed in, gets the selected color and the other two get the
		// unpressed color, so a stale highlight never survives a switch.
		for (TextView tv : new TextView[] { tab_study, tab_find, tab_mine }) {
			tv.setTextColor(getResources().getColor(
					tv == tab ? R.color.brown : R.color.indicator_unpress));
		}
		mCurrentFragment = FragmentUtils.switchFragment(getSupportFragmentManager(),
				R.id.menu_content, mCurrentFragment, cls, null, false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
}
