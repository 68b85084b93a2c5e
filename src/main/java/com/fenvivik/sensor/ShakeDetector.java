/*
 * Detects shakes from the first accelerometer the system lists and forwards every reading to one
 * AccelerationListener. All state is static. isSensorAvailable stores the context and caches
 * whether an accelerometer exists, start registers the shared sensor listener, and stop
 * unregisters it. A shake is reported when the summed acceleration changes by more than
 * shakeThreshold between events, and at least minShakeInterval has passed since the previous
 * over-threshold event.
 */
package com.fenvivik.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fenvivik.listener.AccelerationListener;

import java.util.List;

public class ShakeDetector
{

    private static AccelerationListener listener;
    // You could have this still be smart and working with multiple sensors of a certain type.
    // i just want to check for a basic accelerometer.
    private static Sensor accelerometer;
    private static SensorManager sensorManager;
    private static Boolean sensorAvailable;
    private static Context context = null;
    private static float shakeThreshold = 30;
    /**
     * In milliseconds; sensor event timestamps are in nanoseconds.
     */
    private static int minShakeInterval = 200;
    private static boolean listening = false;
    /**
     * A single static instance, so its remembered values survive stop and a later start.
     */
    private static SensorEventListener sensorListener = new SensorEventListener()
    {
        private long lastTimestamp = 0, elapsedTime = 0, lastEventTime = 0, lastShakeTime = 0;

        private float currentX = 0.0f, currentY = 0.0f, currentZ = 0.0f;

        private float lastX = 0.0f, lastY = 0.0f, lastZ = 0.0f;

        private float delta = 0.0f;

        @Override
        public void onSensorChanged(SensorEvent event)
        {

            lastTimestamp = event.timestamp;

            currentX = event.values[0];
            currentY = event.values[1];
            currentZ = event.values[2];

            // First shot?
            if (lastEventTime == 0) {
                // The first event only seeds the baseline; it can never count as a shake.
                lastEventTime = lastTimestamp;
                lastShakeTime = lastTimestamp;
                lastX = currentX;
                lastY = currentY;
                lastZ = currentZ;
            } else {

                elapsedTime = lastTimestamp - lastEventTime;
                // An event whose timestamp is not after the last one leaves the baseline
                // unchanged, but is still forwarded as a reading below.
                if (elapsedTime > 0) {
                    // Change of the summed acceleration since the last event
                    delta =
                            ((Math.abs((currentX + currentY + currentZ)
                                    - lastX
                                    - lastY - lastZ)));
                    // Example: last axes (0, 5, 5) sum to 10 and current axes (10, 20, 15) sum to
                    // 45, so delta is 35, above the threshold of 30. The test is strictly greater.
                    if (Float.compare(delta, shakeThreshold) > 0) {
                        // It's a shake !!! but we need to limit the min time between shakes...
                        if ((lastTimestamp - lastShakeTime) >= minShakeInterval * 1000000L) {
                            // Reached only when 200 ms, that is 200,000,000 ns, have passed since
                            // the last over-threshold event.
                            listener.onShake(delta);
                        }
                        // This moves on for every over-threshold event, even a suppressed one, so
                        // a run of strong events spaced under 200 ms apart reports at most its
                        // first.
                        lastShakeTime = lastTimestamp;
                    }
                    lastX = currentX;
                    lastY = currentY;
                    lastZ = currentZ;
                    lastEventTime = lastTimestamp;
                }
            }

            // Runs for every event, shake or not, including the first.
            listener.onAcceleration(currentX, currentY, currentZ);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }
    };


    public static boolean isListening()
    {
        return listening;

    }


    public static void stop()
    {
        listening = false;
        try {
            // Exceptions from unregistering are swallowed; listening is already false either way.
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Stores the given context for start even when the result is already cached. Only the first
     * call checks, and a null context then caches false for good.
     */
    public static boolean isSensorAvailable(Context t)
    {

        // Get context;
        context = t;

        // Check this potentially expensive method only once and store the result;
        if (sensorAvailable == null) {
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorAvailable = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0;
            } else {
                sensorAvailable = false;
            }
        }

        return sensorAvailable;
    }


    public static void start(AccelerationListener l)
    {

        // Reads the context stored by isSensorAvailable, so that method must have run with a
        // non-null context first.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensors.size() > 0) {
            accelerometer = sensors.get(0);
            // listening holds whether registration succeeded. With no accelerometer, start changes
            // neither it nor the listener.
            listening = sensorManager.registerListener(sensorListener, accelerometer, SensorManager
                    .SENSOR_DELAY_GAME);
            listener = l;
        }
    }
}
