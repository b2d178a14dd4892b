/*
 * Holds the screen a presenter works for and that screen's MyApplication, and shows short toasts;
 * setActivity must run first, because makeText and the application field depend on it.
 */
package com.elsanix.jingbang.ui;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.elsanix.jingbang.MyApplication;

/**
 * 控制层基类: the screen it works for and the application.
 */
public class PresenterBase {
	private FragmentActivity activity;
	protected MyApplication application;

	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
		application = (MyApplication) activity.getApplication();
	}

	public FragmentActivity getActivity() {
		return activity;
	}

	public void makeText(String text) {
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
