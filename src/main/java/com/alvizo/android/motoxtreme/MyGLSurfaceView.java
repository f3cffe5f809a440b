/*
 * A GLSurfaceView that forwards touches, together with its own width and height, and accelerometer
 * readings to the MotoXtreme activity. init must run before any touch arrives, because
 * onTouchEvent calls the activity that init stores.
 */
package com.alvizo.android.motoxtreme;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's surface: hands touches and accelerometer readings to the activity.
 */
public class MyGLSurfaceView extends GLSurfaceView implements SensorEventListener {
	private MotoXtreme motoXtreme;
	private SensorManager sensorManager;

	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(MotoXtreme motoXtreme) {
		this.motoXtreme = motoXtreme;
		sensorManager = (SensorManager) motoXtreme.getSystemService(Context.SENSOR_SERVICE);
		// On a device without an accelerometer nothing is registered, and the game gets no tilt
		// events.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		motoXtreme.TouchEvent(event, getWidth(), getHeight());
		// Returning true claims the gesture, so the view also receives the move and up events that
		// follow a down.
		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		motoXtreme.ApplySensorEvents(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The tilt is read from the values alone.
	}

	@Override
	protected void onDetachedFromWindow() {
		// sensorManager is null when init never ran. Unregistering on detach stops readings from
		// reaching an activity whose view is gone.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onDetachedFromWindow();
	}
}
