package com.cysavan.android.gpulumera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.cysavan.android.gpulumera.camera.ActivityCameraInternal;
import com.cysavan.android.gpulumera.camera.SeriesFragment;
import com.elvaren.android.engine.view.CameraPreview;
import com.elvaren.android.engine.view.GLTextureAll;
import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.android.filter.loader.PhotoLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host around the app under Robolectric: the device's back camera and orientation
 * sensor, the series content server on 127.0.0.1, the preview surface and the main looper's turns.
 */
public class Host {

    /**
     * One server per JVM, shared by every run and never stopped here.
     */
    private static HttpServer server;

    /**
     * A fresh device for one run: the process-wide singletons of the app start anew.
     */
    public static void setUpDevice() {
        // Static fields are set by name through reflection, so the names must match the fields in
        // those classes. This keeps state from an earlier run from leaking into the next.
        ReflectionHelpers.setStaticField(FilterManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PhotoLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(SeriesFragment.class, "seriesList", null);
        // Cleared too, so the series list is fetched again.
        SeriesFragment.sLoaded = false;

        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the back camera the app opens.
        ShadowCamera.addCameraInfo(0, info);
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registers an orientation sensor so the app finds one on this device.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    /**
     * Serves stubs/content on 127.0.0.1 ("{base}" in its JSON becomes the server's address) and
     * points the series URL setting at it.
     */
    public static synchronized String serveContent() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port. Backlog 0 means the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Captured by the handler to fill "{base}" in served JSON.
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // Relative to the working directory. For example, /series/android-1.json maps
                    // to stubs/content/series/android-1.json.
                    File file = new File("stubs/content" + exchange.getRequestURI().getPath());
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                    // Only JSON is rewritten. Other files are sent byte for byte.
                    if (body != null && file.getName().endsWith(".json")) {
                        body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
                    }
                    // A length of -1 sends no body, for the 404. A 200 carries the exact byte
                    // count.
                    exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                    if (body != null) {
                        exchange.getResponseBody().write(body);
                    }
                    // Closing ends the exchange and lets the next request proceed.
                    exchange.close();
                }
            });
            server.start();
        }
        // Recomputed, because on later calls the server already exists and the earlier local is
        // out of scope.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set on every call, so the property points at the server even if a run cleared it.
        System.setProperty("series.url", base + "/series/android-1.json");
        return base;
    }

    /**
     * Starts the camera screen as the system would, then reports the preview surface as the host
     * does once the view is laid out.
     */
    public static ActivityController<ActivityCameraInternal> start() {
        // Same lifecycle order as the system. visible() attaches the window so the preview view
        // exists.
        ActivityController<ActivityCameraInternal> controller =
                Robolectric.buildActivity(ActivityCameraInternal.class).create().start().resume().visible();
        GLTextureAll preview = (GLTextureAll) controller.get().findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Copied because a callback may add or remove callbacks while the list is being walked,
        // which would throw ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // Every callback hears surfaceCreated before any hears surfaceChanged, as a real
            // holder reports them.
            callback.surfaceCreated(holder);
        }
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        }
        return controller;
    }

    /**
     * Starts the camera screen and turns the main looper until its camera previews.
     */
    public static ActivityCameraInternal startPreviewing() throws Exception {
        final ActivityCameraInternal activity = start().get();
        // Fails after 10 s of wall time without a preview.
        if (!idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return previewing(activity);
            }
        })) {
            throw new AssertionError("the camera did not start previewing");
        }
        return activity;
    }

    public static CameraPreview cameraPreview(ActivityCameraInternal activity) {
        // Reads a private field by name.
        return ReflectionHelpers.getField(activity, "cameraPreview");
    }

    /**
     * True while the screen's camera is open and previewing.
     */
    public static boolean previewing(ActivityCameraInternal activity) {
        Camera camera = cameraPreview(activity).getCameraHelper().getCamera();
        // Both the shadow camera and the app's preview must report previewing.
        return camera != null && shadowOf(camera).isPreviewing() && cameraPreview(activity).isPreviewing();
    }

    /**
     * Turns the main looper, 20 ms of its clock a turn, while the app's background threads work,
     * until the condition holds; false after 10 s.
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        return idleUntil(condition, 10000);
    }

    private static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        // Deadline on the wall clock, not the looper clock, because background threads run in real
        // time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 20 ms and runs the tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            // Gives background threads real time before the next turn.
            Thread.sleep(5);
        }
        return false;
    }

    /**
     * Turns the main looper for a third of a second, so posted work and its follow-ups run.
     */
    public static void settle() throws Exception {
        // The condition never holds, so it runs the full 300 ms. At 20 ms of looper time plus 5 ms
        // of sleep per turn, that is at most about 12 turns, so at most about 240 ms of looper
        // time.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 300);
    }
}
