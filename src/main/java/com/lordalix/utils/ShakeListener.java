/*
 * Listens to the accelerometer between start and stop and turns successive readings into a rough
 * speed. registered prevents double registration and double unregistration. Each start resets
 * lastUpdateTime, so the first reading after it only seeds the baseline.
 */
package com.lordalix.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度变化速度超过阈值时回调onShake
 */
public class ShakeListener implements SensorEventListener {
	/** 速度阈值 */
	private static final int SPEED_SHRESHOLD = 3000;
	/** 两次检测的最小时间间隔(ms) */
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean registered = false;

	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}

	/** 开始监听 */
	public void start() {
		if (sensorManager != null && sensor != null && !registered) {
			lastUpdateTime = 0;
			// registerListener returns false on failure, so registered stays false and a later
			// start can retry.
			registered = sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 停止监听 */
	public void stop() {
		if (sensorManager != null && registered) {
			sensorManager.unregisterListener(this);
			registered = false;
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (lastUpdateTime == 0) {
			// 第一次读数只记录
			lastUpdateTime = currentUpdateTime;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Readings less than 70 ms after the last accepted one are dropped without touching the
		// baseline, so each delta spans at least that interval.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Sums the signed deltas, so opposite moves on two axes can cancel. Deltas of 8, 4 and 0
		// over 100 ms give 12/100*10000 = 1200, below 3000; a sum of 35 over 100 ms gives 3500 and
		// fires onShake.
		double speed = Math.abs(deltaX + deltaY + deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
