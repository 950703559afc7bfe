/*
 * Checks how orientation turns are handled, both inside the running camera screen and in an
 * OrientationDetector used on its own. turn builds an orientation event with the given azimuth and
 * pitch and sends it to every listener registered with the shadow SensorManager. The first test
 * watches the camera's focus mode. The second counts the detector's reports as it is registered,
 * enabled, reset, switched to FACE mode and disabled.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;

import com.cysavan.android.gpulumera.Host;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OrientationDetectorTest {

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void turn(float azimuth, float pitch) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors().getDefaultSensor(android.hardware.Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{azimuth, pitch, 0}).build());
    }

    @Test
    public void startedScreenRefocusesOnATurn() throws Exception {
        Host.setUpDevice();
        final ActivityCameraInternal activity = Host.startPreviewing();
        Camera camera = Host.cameraPreview(activity).getCameraHelper().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);

        // A 10-degree turn leaves focus on auto, and a 40-degree turn switches it to continuous
        // picture.
        turn(0, 0);
        turn(10, 0);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        turn(40, 0);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
    }

    @Test
    public void reportsOnlyMovesPastTheThreshold() {
        Host.setUpDevice();
        final int[] reports = {0};
        OrientationDetector detector = new OrientationDetector(sensors());
        detector.setListener(new OrientationDetector.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged() {
                reports[0]++;
            }
        });
        // Registered but not enabled, the detector reports nothing, not even a 90-degree turn.
        detector.register();
        turn(0, 0);
        turn(90, 0);
        assertEquals(0, reports[0]);

        // Once enabled, it does not report azimuth moves of 15 degrees (350 to 5, across 360) or
        // 20 degrees, nor a pitch of 24. It does report 30 degrees (350 to 20), and then a pitch
        // of 26.
        detector.enable();
        turn(350, 0);
        turn(5, 0);
        turn(330, 0);
        turn(350, 24);
        assertEquals(0, reports[0]);
        turn(20, 0);
        assertEquals(1, reports[0]);
        turn(20, 26);
        assertEquals(2, reports[0]);

        // After resetFilter, the event at 200 only sets a new base. With mode forced to FACE by
        // reflection, a 22-degree move is reported.
        detector.resetFilter();
        turn(200, 0);
        assertEquals(2, reports[0]);
        ReflectionHelpers.setField(detector, "mode", OrientationDetector.OrientationMode.FACE);
        turn(222, 0);
        assertEquals(3, reports[0]);

        // The 0 sent while disabled is not taken as a base. After enable, 243 (21 degrees from
        // 222) is not reported, but 248 (26 degrees) is.
        detector.disable();
        turn(0, 0);
        detector.enable();
        turn(243, 0);
        assertEquals(3, reports[0]);
        turn(248, 0);
        assertEquals(4, reports[0]);
    }
}
