/*
 * Exercises CameraPreview's camera lifecycle against Robolectric's shadow camera: stopping and
 * restarting preview, switching to a front camera, reopening for a ratio change or in the
 * background, retrying after a failed open, and the EngineConfig values preview start reads and
 * writes. Several steps open the camera on another thread, so waitFor polls until CameraHelper
 * reports the wanted camera id and, if asked, an active preview. ShadowBusyCamera replaces
 * Camera.open for the whole class so one test can make a single open fail. The last test checks
 * how recording and the recording preview mode react to preview stops and surface loss.
 */
package com.elvaren.android.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.cysavan.android.gpulumera.Host;
import com.cysavan.android.gpulumera.R;
import com.cysavan.android.gpulumera.camera.ActivityCameraInternal;
import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.camera.CameraHelper;
import com.elvaren.android.engine.video.recording.RecordingOptions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPreviewTest.ShadowBusyCamera.class)
public class CameraPreviewTest {

    /** Camera.open fails once while busy is set, as with a camera another app holds. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        /**
         * Volatile because the flag is set on the test thread and cleared by whichever thread
         * calls open.
         */
        static volatile boolean busy;

        @Implementation
        protected static Camera open(int cameraId) {
            if (busy) {
                // Cleared before throwing, so only one open fails and the next open succeeds; the
                // test watches this flag to know the failing open has happened.
                busy = false;
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    private ActivityCameraInternal startPreviewing() throws Exception {
        Host.setUpDevice();
        return Host.startPreviewing();
    }

    /**
     * Polls with idleUntil because opens run off the test thread; a null camera or a different id
     * keeps waiting.
     */
    private static boolean waitFor(final CameraHelper helper, final int id, final boolean previewing) throws Exception {
        return Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Camera camera = helper.getCamera();
                return camera != null && helper.getCameraId() == id
                        && (!previewing || shadowOf(camera).isPreviewing());
            }
        });
    }

    @Test
    public void stopRestartAndSwitchToTheFrontCamera() throws Exception {
        ActivityCameraInternal activity = startPreviewing();
        CameraPreview cameraPreview = Host.cameraPreview(activity);
        CameraHelper helper = cameraPreview.getCameraHelper();
        Camera back = helper.getCamera();

        cameraPreview.stopPreview();
        // Stop and restart act on the same open camera at once, with no waiting.
        assertFalse(shadowOf(back).isPreviewing());
        assertFalse(cameraPreview.isPreviewing());
        cameraPreview.restartPreview();
        assertTrue(shadowOf(back).isPreviewing());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 1 as front-facing so switchCamera(1) has a camera to open.
        ShadowCamera.addCameraInfo(1, front);
        cameraPreview.switchCamera(1);
        // The back camera is released before switchCamera returns, while the front one opens
        // later, hence the wait.
        assertTrue(shadowOf(back).isReleased());
        assertTrue(waitFor(helper, 1, true));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(Host.previewing(activity));
    }

    @Test
    public void ratioChangeAndBackgroundReopenOpenANewCameraUntilReleased() throws Exception {
        ActivityCameraInternal activity = startPreviewing();
        CameraPreview cameraPreview = Host.cameraPreview(activity);
        CameraHelper helper = cameraPreview.getCameraHelper();
        Camera first = helper.getCamera();

        final boolean[] reopened = new boolean[1];
        // holding the helper keeps the camera thread's open from ending before the call returns, as on a device
        synchronized (helper) {
            cameraPreview.changeCameraRatio(new CameraPreviewBase.CameraReopenedListener() {
                @Override
                public void onReopened() {
                    reopened[0] = true;
                }
            });
        }
        // The reopened listener has been called by the time changeCameraRatio returns.
        assertTrue(reopened[0]);
        assertTrue(shadowOf(first).isReleased());
        assertTrue(waitFor(helper, 0, true));
        synchronized (helper) {
            // The overload with a camera id and no listener also opens a new Camera object, as
            // assertNotSame checks.
            cameraPreview.changeCameraRatio(0, null);
        }
        assertTrue(waitFor(helper, 0, true));
        Camera second = helper.getCamera();
        assertNotSame(first, second);

        cameraPreview.reopenCameraOnBackground();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // second is effectively final, so the anonymous Callable can read it.
                return shadowOf(second).isReleased() && helper.isOpened();
            }
        }));
        assertEquals(0, helper.getCameraId());

        // a reopen whose open fails leaves the next start working
        ShadowBusyCamera.busy = true;
        // The background reopen hits the single failing open; once the flag is cleared, settle
        // lets the failure finish before the start below.
        cameraPreview.reopenCameraOnBackground();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowBusyCamera.busy;
            }
        }));
        Host.settle();
        // After a failed reopen a later start still opens camera 0 and previews.
        cameraPreview.startPreviewOnly(true);
        assertTrue(waitFor(helper, 0, true));

        // Once both releases have run, none of the following open or start calls may leave a
        // camera open.
        cameraPreview.releaseCamera();
        cameraPreview.release();
        cameraPreview.openCameraFromPerm();
        cameraPreview.reopenCameraOnBackground();
        cameraPreview.startPreview();
        Host.settle();
        assertNull(helper.getCamera());
    }

    @Test
    public void startBeforeTheOpenRetriesEvery100msAndStateZeroTurnsStartsOff() throws Exception {
        Host.setUpDevice();
        // Built without an activity, so no camera is open until openCamera is called.
        CameraPreview cameraPreview = new CameraPreview(RuntimeEnvironment.getApplication(),
                new GLTextureAll(RuntimeEnvironment.getApplication()), 0);
        CameraHelper helper = cameraPreview.getCameraHelper();

        // startPreview reports success even with no camera open, and 250 ms of main looper time
        // does not open one.
        assertTrue(cameraPreview.startPreview());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(helper.isOpened());
        cameraPreview.openCamera(0);
        // The earlier start request takes effect once the camera opens, with no second
        // startPreview call.
        assertTrue(waitFor(helper, 0, true));
        assertTrue(cameraPreview.isPreviewing());

        cameraPreview.stopPreview();
        // EngineConfig.state is static and shared, so the finally block sets it back to 1 for
        // later tests.
        EngineConfig.state = 0;
        try {
            // With state 0 every start overload returns false and the camera stays not previewing.
            assertFalse(cameraPreview.startPreview());
            assertFalse(cameraPreview.startPreviewOnly());
            assertFalse(cameraPreview.startPreviewOnly(true));
            assertFalse(cameraPreview.startPreviewOnly(true, 0, null));
            assertFalse(shadowOf(helper.getCamera()).isPreviewing());
        } finally {
            EngineConfig.state = 1;
        }
    }

    @Test
    public void previewStartSetsTheFpsFromTheCameraRange() throws Exception {
        Host.setUpDevice();
        CameraPreview cameraPreview = new CameraPreview(RuntimeEnvironment.getApplication(),
                new GLTextureAll(RuntimeEnvironment.getApplication()), 0);
        CameraHelper helper = cameraPreview.getCameraHelper();
        helper.openCamera(0);
        // Each row is a min and max preview fps range; expected holds the EngineConfig.fps value
        // asserted after starting with that row.
        int[][] ranges = {{55000, 60000}, {24000, 30000}, {15000, 60000}};
        int[] expected = {30, 9999, 9999};
        for (int i = 0; i < ranges.length; i++) {
            Camera.Parameters parameters = helper.getCamera().getParameters();
            parameters.setPreviewFpsRange(ranges[i][0], ranges[i][1]);
            helper.getCamera().setParameters(parameters);
            // Reset before each start so the assert reads the value this start wrote, not one left
            // from the previous row.
            EngineConfig.fps = 0;
            assertTrue(cameraPreview.startPreview());
            // Only the range with the highest minimum, 55000 to 60000, gives 30 here; the two
            // ranges with lower minimums give 9999.
            assertEquals(expected[i], EngineConfig.fps);
        }
    }

    @Test
    public void recordingStopsCancelsOnPreviewStopAndSurvivesSurfaceLossInPreviewMode() throws Exception {
        ActivityCameraInternal activity = startPreviewing();
        CameraPreview cameraPreview = Host.cameraPreview(activity);
        GLTextureAll preview = (GLTextureAll) activity.findViewById(R.id.preview);

        assertTrue(preview.startRecording(new RecordingOptions(), true));
        assertTrue(preview.isRecordingActive());
        preview.stopRecording();
        assertFalse(preview.isRecordingActive());
        assertTrue(preview.isRecordingPreviewReady());

        preview.startRecording(new RecordingOptions(), true);
        // stopPreview(false) leaves an active recording running, while the no-argument stopPreview
        // cancels it and clears the recording preview ready flag.
        cameraPreview.stopPreview(false);
        assertTrue(preview.isRecordingActive());
        cameraPreview.stopPreview();
        assertFalse(preview.isRecordingActive());
        assertFalse(preview.isRecordingPreviewReady());

        cameraPreview.setRecordingPreviewMode(true);
        assertTrue(preview.isRecordingPreviewMode());
        SurfaceHolder holder = preview.getHolder();
        // Every registered surface callback gets surfaceDestroyed, as on a real surface loss; the
        // list is copied first so a callback that changes it cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        // In recording preview mode losing the surface keeps the camera open; with the mode off,
        // surfaceDestroyed closes it.
        assertTrue(cameraPreview.getCameraHelper().isOpened());
        cameraPreview.setRecordingPreviewMode(false);
        cameraPreview.surfaceDestroyed(holder);
        assertFalse(cameraPreview.getCameraHelper().isOpened());
    }
}
