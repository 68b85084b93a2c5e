/*
 * Feeds accelerometer readings through Robolectric's shadow SensorManager and checks when
 * ShakeDetector calls onShake and with what force. The detector keeps its state in static fields,
 * so resetDetector clears it through reflection and registers an accelerometer before each test.
 * The test's comments work each force out as the change between the sums x + y + z of two
 * readings.
 */
package com.fenvivik.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenvivik.listener.AccelerationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    private SensorManager sensorManager;
    private final List<Float> shakes = new ArrayList<>();

    /** The detector keeps its state in statics for the process: start each test from a fresh one. */
    @Before
    public void resetDetector() throws Exception {
        // Cleared to null so an availability value left by an earlier test is not reused.
        Field available = ShakeDetector.class.getDeclaredField("sensorAvailable");
        available.setAccessible(true);
        available.set(null, null);
        Field listener = ShakeDetector.class.getDeclaredField("sensorListener");
        listener.setAccessible(true);
        Object sensorListener = listener.get(null);
        // Zeroes only the listener's long fields. Fields of any other type keep what an earlier
        // test left.
        for (Field f : sensorListener.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == long.class) f.setLong(sensorListener, 0);
        }
        Context app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor finds no accelerometer for send() or for the
        // availability check.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** A reading at the given millisecond; the event carries it in nanoseconds, as a sensor does. */
    private void send(float x, float y, float z, long millis) {
        // For example, 4100 ms becomes a timestamp of 4,100,000,000 ns.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).setTimestamp(millis * 1_000_000L).build());
    }

    @Test
    public void shakeNeedsASummedChangeAbove30AndA200MillisecondGap() {
        assertTrue(ShakeDetector.isSensorAvailable(RuntimeEnvironment.getApplication()));
        ShakeDetector.start(new AccelerationListener() {
            @Override
            public void onAcceleration(float x, float y, float z) {
            }

            @Override
            public void onShake(float force) {
                shakes.add(force);
            }
        });
        // Listening starts only after start(); readings sent before it would reach no listener.
        assertTrue(ShakeDetector.isListening());

        send(40, 40, 40, 1000);      // the first reading only seeds, however strong
        assertEquals(0, shakes.size());
        send(0, 10, 0, 2000);        // summed change |10 - 120| = 110
        send(20, 15, 5, 3000);       // |40 - 10| = 30: not above the threshold
        send(0, 0, 9.5f, 4000);      // |9.5 - 40| = 30.5
        assertEquals("[110.0, 30.5]", shakes.toString());
        send(40, 40, 40, 4100);      // strong, but 100 ms after the last shake: suppressed
        send(0, 0, 0, 4250);         // 150 ms after the suppressed one, which counts as the last
        send(30, 30, 30, 4450);      // 200 ms after it: a shake again
        // The force is 90 because the sum 90 is compared with the sum 0 of the 4250 reading.
        // Readings suppressed by the gap still become the base for the next change.
        assertEquals("[110.0, 30.5, 90.0]", shakes.toString());
    }
}
