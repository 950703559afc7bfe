/*
 * Drives the camera screen through Host to check still capture. A synthetic NV21 frame is pushed
 * into the shadow camera's preview callback, the shutter button is clicked, and the preview view's
 * captured bitmap is checked by size and pixel values. A second press must recycle the shot and
 * bring back live preview, and a shot whose GL work lands after the view is destroyed must not
 * stall later GL events. The second test calls CameraPreview's picture and collection captures
 * directly. Each test first calls startPreviewing, which sets the activity field that camera()
 * reads.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.cysavan.android.gpulumera.Host;
import com.cysavan.android.gpulumera.R;
import com.elvaren.android.engine.view.CameraPreview;
import com.elvaren.android.engine.view.GLTextureAll;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutterTest {

    /**
     * Set only by startPreviewing, so camera() and the view lookups work only after that call.
     */
    private ActivityCameraInternal activity;

    /**
     * Device setup must come before the activity starts, because Host.startPreviewing relies on
     * the configured shadow device.
     */
    private ActivityCameraInternal startPreviewing() throws Exception {
        Host.setUpDevice();
        activity = Host.startPreviewing();
        return activity;
    }

    /** An NV21 frame of the camera's preview size whose Y plane runs 0..255 along each row. */
    static void pushFrame(Camera camera) {
        // Reads the preview size from the camera's own parameters, so the frame always matches
        // whatever size the screen configured.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane followed by an interleaved VU plane of half that size, so
        // width * height * 3 / 2 bytes; the chroma bytes stay zero.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Column x gets the byte x mod 256 in every row, so columns 50 and 100 carry luma 50
            // and 100, which the pixel checks below read back as 0x32 and 0x64 per channel.
            nv21[i] = (byte) (i % size.width);
        }
        // Delivers the frame as if the camera had produced it, so the capture path has a frame to
        // copy when the shutter is pressed.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    @Test
    public void shutterShowsTheCapturedFrameAndTheNextPressGoesBackToLivePreview() throws Exception {
        startPreviewing();
        final GLTextureAll preview = (GLTextureAll) activity.findViewById(R.id.preview);
        Camera camera = Host.cameraPreview(activity).getCameraHelper().getCamera();
        pushFrame(camera);

        // The capture finishes on another thread, so the result is polled with idleUntil instead
        // of being asserted right after the click.
        activity.findViewById(R.id.btn_shutter).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isCapturedImage();
            }
        }));
        Bitmap shot = preview.getImage();
        assertEquals(640, shot.getWidth());
        assertEquals(480, shot.getHeight());
        // Column 0 has luma 0, which comes out opaque black.
        assertEquals(0xff000000, shot.getPixel(0, 0));
        // Column 100 has luma 100 (0x64), so the pixel is opaque grey 0x646464; any row works
        // since every row is the same.
        assertEquals(0xff646464, shot.getPixel(100, 7));
        // Live preview is stopped while the captured frame is on screen.
        assertFalse(shadowOf(camera).isPreviewing());

        // The same button now dismisses the shot; the wait needs both the captured flag cleared
        // and Host reporting live preview again.
        activity.findViewById(R.id.btn_shutter).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !preview.isCapturedImage() && Host.previewing(activity);
            }
        }));
        // Dismissing the shot recycles its bitmap, so a caller must not keep using a Bitmap taken
        // from getImage after the next press.
        assertTrue(shot.isRecycled());

        // a shot whose result comes after the screen's view is destroyed is dropped; the GL thread goes on
        final CountDownLatch gate = new CountDownLatch(1);
        // This event blocks the GL thread on the latch, so the shot queued by the click below
        // cannot run until after destroy.
        preview.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                }
            }
        });
        activity.findViewById(R.id.btn_shutter).performClick();
        preview.destroy();
        gate.countDown();
        // One-element array so the anonymous Runnable can set a flag the enclosing method reads.
        final boolean[] ran = {false};
        preview.queueEvent(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        // This event is queued after the shot, so it running proves the dropped shot did not stop
        // the GL thread.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ran[0];
            }
        }));
    }

    private Camera camera() {
        return Host.cameraPreview(activity).getCameraHelper().getCamera();
    }

    @Test
    public void cameraPictureAndCollectionCaptureReachTheirCallbacks() throws Exception {
        startPreviewing();
        CameraPreview cameraPreview = Host.cameraPreview(activity);
        final List<byte[]> jpegs = new ArrayList<>();
        // The JPEG callback has fired by the time capture returns, since its size is checked with
        // no idling.
        cameraPreview.capture(null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                jpegs.add(data);
            }
        });
        assertEquals(1, jpegs.size());

        // A collection capture works from the latest preview frame, so one is pushed first.
        pushFrame(camera());
        final List<Bitmap> collected = new ArrayList<>();
        // Collection results must come through onCaptureCollection only; a call to
        // onCaptureSuccess fails the test.
        cameraPreview.captureMuteModeColl(new CameraPreview.CaptureCallback() {
            @Override
            public boolean onCaptureSuccess(Bitmap origin, Bitmap mirror) {
                throw new AssertionError("a collection capture reported as a single shot");
            }

            @Override
            public boolean onCaptureCollection(Bitmap origin, Bitmap mirror) {
                collected.add(origin);
                collected.add(mirror);
                return true;
            }
        }, 4, false, false);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One callback adds the original and the mirrored bitmap, so a count of two means
                // exactly one collection result arrived.
                return collected.size() == 2;
            }
        }));
        // Column 50 carries luma 50 (0x32); a mirrored row of this gradient would differ at column
        // 50, yet both bitmaps read the same value here.
        assertEquals(0xff323232, collected.get(0).getPixel(50, 0));
        assertEquals(0xff323232, collected.get(1).getPixel(50, 0));
    }
}
