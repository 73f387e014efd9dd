/*
 * Gives FragmentActivity subclasses a required initViews hook, an optional initData hook, a
 * one-call way to start another activity with optional extras, and a short toast. Neither hook is
 * called from here.
 */
package com.mibelix.frame.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Activity基类。子类在自己的onCreate里setContentView后自行调用initViews()/initData()
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 初始化控件 */
	public abstract void initViews();

	/** 初始化数据，子类按需重写 */
	public void initData() {
	}

	/** 跳转到指定Activity，bundle不为空时作为extras传入 */
	public void toActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 短提示 */
	public void show(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
