/*
 * Shared by every screen: a static list, filled in onCreate and emptied in onDestroy, tracks the
 * screens that are alive so exit() can finish them all, and a static timestamp lets the
 * double-press rule span screens. The view helpers look up ids from a common head layout and skip
 * any the current layout lacks, so screens without a title, back or right icon still work.
 */
package com.elsanix.jingbang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsanix.jingbang.MyApplication;
import com.elsanix.jingbang.R;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类: the no-argument onCreate() hook, then the layout and its views injected, then
 * setControlBasis() and prepareData(). The head's back view and the back key call back().
 */
public abstract class BaseUI extends FragmentActivity {
	/** Screens open now, so that leaving the app closes them all. */
	private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();
	/** 两次返回键退出的间隔 */
	private static final long EXIT_INTERVAL = 2000;
	/**
	 * Static, so a first press on one screen and a second on another still count as a double
	 * press; it starts at 0, so the first press always shows the hint.
	 */
	private static long exitTime;

	protected MyApplication application;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ACTIVITIES.add(this);
		// Runs before ViewUtils.inject, which is what sets the @ContentView layout, so no view can
		// be looked up in this hook.
		onCreate();
		ViewUtils.inject(this);
		TabBar.attach(this);
		application = (MyApplication) getApplication();
		View back = findViewById(R.id.back);
		// A back view that injection already gave a listener keeps it; only a bare one is wired to
		// back().
		if (back != null && !back.hasOnClickListeners()) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}
		setControlBasis();
		prepareData();
	}

	/** Runs before the layout is set. */
	protected void onCreate() {
	}

	@Override
	protected void onDestroy() {
		ACTIVITIES.remove(this);
		super.onDestroy();
	}

	protected abstract void back();

	protected abstract void setControlBasis();

	protected abstract void prepareData();

	public abstract void onLoadOver();

	public FragmentActivity getActivity() {
		return this;
	}

	public void makeText(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		if (titleView != null)
			titleView.setText(title);
	}

	/** 隐藏返回键 */
	protected void backGone() {
		setGone(findViewById(R.id.back));
	}

	/** 显示右侧图标 */
	protected void rightVisible(int drawableId) {
		ImageView right = (ImageView) findViewById(R.id.iv_right);
		setVisible(findViewById(R.id.ll_right), right);
		if (right != null)
			right.setImageResource(drawableId);
	}

	/** 再按一次退出程序: a second press within two seconds closes every open screen. */
	protected void exit() {
		// For example, a press at 10000 ms and another at 11500 ms differ by 1500, which is not
		// above 2000, so the second press closes all screens.
		if (System.currentTimeMillis() - exitTime > EXIT_INTERVAL) {
			makeText("再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			for (Activity activity : new ArrayList<Activity>(ACTIVITIES))
				activity.finish();
		}
	}

	protected void setVisible(View... views) {
		for (View view : views)
			if (view != null)
				view.setVisibility(View.VISIBLE);
	}

	protected void setGone(View... views) {
		for (View view : views)
			if (view != null)
				view.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key, so the default finish never runs and back() alone
			// decides what happens.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The detector reacts only to touch events the screen feeds it through
	 * getMyGestureDetector().onTouchEvent.
	 */
	protected void prepareGestureDetector(MyGestureListener listener) {
		gestureDetector = new GestureDetector(this, listener);
	}

	protected GestureDetector getMyGestureDetector() {
		return gestureDetector;
	}

	/**
	 * 左右滑动: a fling to the right goes to the previous page, one to the left to the next.
	 */
	public abstract class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int MIN_DISTANCE = 120;
		private static final int MIN_VELOCITY = 200;

		public abstract void goPrePage();

		public abstract void goNextPage();

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Either event can be null when the detector missed the down event; that is treated as
			// no page change.
			if (e1 == null || e2 == null)
				return false;
			float dx = e2.getX() - e1.getX();
			// A fling counts only with at least 120 px of horizontal travel, at least 200 px/s of
			// horizontal speed, and more horizontal than vertical movement; for example, dx -150,
			// dy 40 at 500 px/s calls goNextPage.
			if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY
					|| Math.abs(dx) < Math.abs(e2.getY() - e1.getY()))
				return false;
			if (dx > 0)
				goPrePage();
			else
				goNextPage();
			return true;
		}
	}
}
