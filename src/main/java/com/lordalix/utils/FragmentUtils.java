/*
 * Switches a container between fragments in one transaction, using the class name as tag so a
 * fragment already added under that tag is reused instead of recreated.
 */
package com.lordalix.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

	/**
	 * 切换显示的Fragment：按类名做tag查找，没有就新建并添加；隐藏当前的，显示目标的
	 * (用hide/show，这样onHiddenChanged会被调用)
	 *
	 * @return 当前显示的Fragment
	 */
	public static Fragment switchFragment(FragmentManager fm, int containerId, Fragment current,
			Class<? extends Fragment> cls, Bundle args, boolean addToBackStack) {
		String tag = cls.getName();
		Fragment target = fm.findFragmentByTag(tag);
		FragmentTransaction ft = fm.beginTransaction();
		if (target == null) {
			try {
				// Needs a public no-argument constructor; any instantiation failure is rethrown
				// unchecked.
				target = cls.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Cannot instantiate " + tag, e);
			}
			target.setArguments(args);
			ft.add(containerId, target, tag);
		}
		// When current is the target, as when the same tab is chosen again, nothing is hidden and
		// the transaction only shows it.
		if (current != null && current != target) {
			ft.hide(current);
		}
		ft.show(target);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
		return target;
	}
}
