/*
 * Turns accelerometer readings into shake callbacks. The constructor registers at game rate, and
 * each reading is compared with the one before it. onShake fires when the summed change passes
 * SHAKE_THRESHOLD while receiveNumber is above zero. canShake is only stored here, and a listener
 * must be set before the first such reading arrives.
 */
package com.zentenia.app.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake: a large change in acceleration between two
 * readings, while chances are left.
 */
public class ShakeListener implements SensorEventListener {
	// m/s² of change between two readings, summed over the three axes
	private static final float SHAKE_THRESHOLD = 15;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean canShake;
	private int receiveNumber;
	private float[] lastValues;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context context, boolean canShake, int receiveNumber) {
		this.sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		this.canShake = canShake;
		this.receiveNumber = receiveNumber;
		start();
	}

	public void start() {
		// Forgets the last reading, so the first reading after a restart only primes the
		// comparison.
		lastValues = null;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The values are copied so the saved reading is independent of the event's array, and they
		// are saved before any early return.
		float[] values = event.values.clone();
		float[] last = lastValues;
		lastValues = values;
		if (last == null || receiveNumber <= 0) {
			return;
		}
		// Example: 0, 0, 9.8 followed by 18, -12, 2 gives 18 + 12 + 7.8 = 37.8, which is a shake;
		// a change of 0.5 on one axis is not.
		float change = Math.abs(values[0] - last[0])
				+ Math.abs(values[1] - last[1]) + Math.abs(values[2] - last[2]);
		if (change > SHAKE_THRESHOLD) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.onShakeListener = listener;
	}

	public boolean getCanShake() {
		return canShake;
	}

	public void setCanShake(boolean canShake) {
		this.canShake = canShake;
	}

	public void setReceiveNumber(int receiveNumber) {
		this.receiveNumber = receiveNumber;
	}
}
