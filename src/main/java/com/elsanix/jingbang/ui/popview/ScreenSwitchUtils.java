/*
 * Sets the activity's requested orientation from the accelerometer. start registers a listener
 * (stop removes it). The listener converts gravity into the direction of the device's top with
 * orientationOf and changes orientation only when the device enters the other band. toggleScreen
 * flips orientation by hand and sets isLocked, which stops the following until the device matches
 * the chosen orientation.
 */
package com.elsanix.jingbang.ui.popview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 横竖屏切换：按重力传感器跟随手机的方向转屏；按全屏按钮（toggleScreen）切换后，
 * 等手机真的转到所选方向再重新跟随传感器，免得刚切过去就被转回来。
 */
public class ScreenSwitchUtils {
	private final SensorManager sensorManager;
	private final Sensor sensor;
	private Activity activity;
	private boolean isPortrait = true;
	/** 按钮切换后等手机转到所选方向 */
	private boolean isLocked;

	/**
	 * Readings flat enough to give -1, or arriving with no activity, are ignored.
	 */
	private final SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			int orientation = orientationOf(event.values);
			if (orientation < 0 || activity == null) {
				return; // 手机平放，方向不定
			}
			// Portrait is within 45 degrees of 0 or 180, landscape within 45 of 90 or 270; exactly
			// 45, 135, 225 or 315 is in neither band and changes nothing.
			boolean devicePortrait = orientation > 315 || orientation < 45
					|| (orientation > 135 && orientation < 225);
			boolean deviceLandscape = (orientation > 45 && orientation < 135)
					|| (orientation > 225 && orientation < 315);
			// For example, after a toggle to landscape while held upright, readings near 0 keep
			// the lock; turning the device to about 270 releases it.
			if (isLocked) {
				if ((devicePortrait && isPortrait) || (deviceLandscape && !isPortrait)) {
					isLocked = false;
				}
				return;
			}
			// Acting only when isPortrait disagrees with the band means steady readings do not
			// keep requesting the same orientation.
			if (deviceLandscape && isPortrait) {
				isPortrait = false;
				// 顶部朝左为正横屏，朝右为反横屏
				activity.setRequestedOrientation(orientation > 225
						? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else if (devicePortrait && !isPortrait) {
				isPortrait = true;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private ScreenSwitchUtils(Activity activity) {
		this.activity = activity;
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor manager or accelerometer, sensor is null and start registers nothing.
		sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		isPortrait = isPortrait(activity);
	}

	/** 该页面的横竖屏切换 */
	public static ScreenSwitchUtils init(Activity activity) {
		return new ScreenSwitchUtils(activity);
	}

	/** 开始监听手机方向 */
	public void start(Activity activity) {
		this.activity = activity;
		// Re-reads the real orientation so isPortrait matches the screen after the activity is
		// recreated.
		isPortrait = isPortrait(activity);
		if (sensor != null) {
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** 停止监听 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
	}

	/** 竖屏转横屏，横屏转竖屏 */
	public void toggleScreen() {
		isLocked = true;
		isPortrait = !isPortrait;
		if (activity != null) {
			// A manual switch always chooses normal landscape, never reverse landscape.
			activity.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/** 当前是否竖屏 */
	public boolean isPortrait() {
		return isPortrait;
	}

	private static boolean isPortrait(Activity activity) {
		// Any configuration other than landscape, including undefined, counts as portrait.
		return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 由重力加速度算手机顶部的朝向：0 竖直向上，90 向右，270 向左；平放时为 -1。
	 */
	private static int orientationOf(float[] values) {
		float x = -values[0], y = -values[1], z = -values[2];
		// A reading counts as flat when the sideways part of gravity is under half the vertical
		// part, roughly 27 degrees of tilt from lying flat.
		if (4 * (x * x + y * y) < z * z) {
			return -1;
		}
		// For example, upright values (0, 9.8, 0) give y = -9.8 and atan2(9.8, 0) = 90, so the
		// result is 0; values (-9.8, 0, 0) give 90.
		int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
		while (orientation >= 360) {
			orientation -= 360;
		}
		while (orientation < 0) {
			orientation += 360;
		}
		return orientation;
	}
}
