/*
 * Holds one process-wide SensorEventListener and unregisters it from every sensor on request. The
 * sensor manager is obtained through the application context, so no activity is held. getInstance
 * builds the singleton under a lock on the first call, and later calls ignore their context.
 */
package com.elsanix.jingbang.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 传感器监听：一个实例持有本应用的传感器监听，unregister 把它从所有传感器上注销。
 * 目前应用里没有经它注册的传感器，注销时没有监听也不出错。
 */
public class SensorListenerUtil {
    private static SensorListenerUtil instance;
    private final SensorManager sensorManager;
    /**
     * Its callbacks do nothing; the listener serves as the identity that unregister removes.
     */
    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorListenerUtil(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorListenerUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SensorListenerUtil(context);
        }
        return instance;
    }

    /**
     * 注销传感器监听
     */
    public void unregister() {
        // Guards against a null lookup of the sensor service.
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }
}
