/*
 * Detects shakes from the accelerometer and reports them to a listener. registerShake must run
 * before any event arrives, and unRegisterShake stops them. unRegisterShake does nothing if
 * registering never got a sensor manager. The only state kept between events is the time of the
 * last reported shake.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，一次明显的晃动回调 onShake；设备没有加速度传感器时回调 onUnsupported。
 */
public class ShakeEvent implements SensorEventListener {
    /** Acceleration (m/s², gravity included) that one axis must pass to count as a shake. */
    private static final float SHAKE_THRESHOLD = 17f;
    /** Shakes closer together than this count once. */
    private static final long SHAKE_INTERVAL = 1000;

    private final Context context;
    private final OnShakeListener listener;
    private SensorManager sensorManager;
    private long lastShakeTime;

    public interface OnShakeListener {
        void onShake();

        void onUnsupported();
    }

    public ShakeEvent(Context context, OnShakeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void registerShake() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            // Without an accelerometer, onUnsupported runs at once on the caller's thread and
            // nothing is registered.
            listener.onUnsupported();
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void unRegisterShake() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // Any single axis passing the threshold counts. Gravity adds about 9.8 to one axis at
        // rest, so a reading like {2, 18.5, 4} triggers while a phone lying still does not.
        if (Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD
                || Math.abs(values[2]) > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // Readings within a second of the last reported shake are dropped without moving
            // lastShakeTime, so shakes at 0, 800 and 1100 ms report at 0 and 1100.
            if (now - lastShakeTime < SHAKE_INTERVAL) {
                return;
            }
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
