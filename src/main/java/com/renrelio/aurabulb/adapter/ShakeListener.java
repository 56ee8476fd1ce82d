/*
 * Registration happens in the constructor, so the listener is live as soon as it is built. For
 * each accelerometer event the length of the acceleration vector is divided by standard gravity.
 * Above SHAKE_G the event counts as a shake, unless the last counted shake, by the events'
 * nanosecond timestamps, was less than MIN_INTERVAL_NS ago. Each counted shake calls the
 * OnShakeListener if one is set.
 */
package com.renrelio.aurabulb.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until stop(). A shake is an acceleration of more
 * than SHAKE_G times gravity; shakes closer together than MIN_INTERVAL_NS count once.
 */
public class ShakeListener implements SensorEventListener {
    public static final String TAG = "octopus.ShakeListener";
    private static final float SHAKE_G = 2.0f;
    /**
     * 500,000,000 ns is half a second.
     */
    private static final long MIN_INTERVAL_NS = 500_000_000L;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * Long.MIN_VALUE marks that no shake has been counted yet. It is tested directly, because
     * subtracting it from a timestamp would overflow.
     */
    private long lastShake = Long.MIN_VALUE;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, and onShake is never called.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // At rest the length is about one gravity, so g is about 1. A reading of (0, 0, 25) gives
        // 25 / 9.80665, about 2.55, and counts as a shake.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (g > SHAKE_G && (lastShake == Long.MIN_VALUE || event.timestamp - lastShake >= MIN_INTERVAL_NS)) {
            // Only counted shakes move lastShake, so a long shake fires at most once every half
            // second.
            lastShake = event.timestamp;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
