/*
 * Registers itself for the accelerometer as soon as it is built, measures how fast the readings
 * change, and calls onShake when that speed reaches the threshold. start and stop register and
 * unregister it with the sensor service.
 */
package hsl.p2pipcam.component;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken: the accelerometer's change between two readings
 * 100 ms or more apart, per second, passes a threshold.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/**
	 * Compared with speed from onSensorChanged: vector change divided by the interval in ms, times
	 * 10000.
	 */
	private static final int SPEED_SHRESHOLD = 3000;
	private static final int UPTATE_INTERVAL_TIME = 100;

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Listening begins here, so calling start is needed only after stop.
		start();
	}

	/** Listens to the accelerometer. */
	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing registers and onShake never fires.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		// Unregisters this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		// Readings less than 100 ms after the last accepted one are dropped, so onShake fires at
		// most once per 100 ms.
		if (interval < UPTATE_INTERVAL_TIME) {
			return;
		}
		// lastUpdateTime starts at 0, so the first reading's interval is the whole epoch time; its
		// change against the zero start values is only gravity, about 9.8, and the speed comes out
		// near 0, so no false shake occurs.
		lastUpdateTime = now;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// A change of 30 m/s² over 100 ms gives 30 / 100 * 10000 = 3000, exactly the threshold.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		// Every qualifying reading fires, so a sustained shake calls onShake repeatedly.
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
