/*
 * Runs one full start of the camera screen under Robolectric, with native graphics on a 360x640dp
 * xhdpi screen. Host prepares the device and the local content server, then starts the screen. The
 * main looper is turned until the filter list has an adapter and the camera previews.
 * FilterManager's category, listed filters and selection are then printed with the camera state,
 * and the decor view is drawn to a PNG. The readiness assertion comes last, so the report and the
 * picture are still written when the wait times out.
 */
package com.cysavan.android.gpulumera;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cysavan.android.gpulumera.camera.ActivityCameraInternal;
import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.android.filter.model.FilterVo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs the camera screen in Robolectric, its host here, prints what the
 * screen shows and writes a screenshot to target/start-screenshot.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUpDevice();
        Host.serveContent();
        final ActivityCameraInternal activity = Host.start().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_filters);
        // Not asserted here: after 10 s without readiness, ready is simply false and the run goes
        // on.
        boolean ready = Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && Host.previewing(activity);
            }
        });
        // Extra turns after readiness let posted follow-up work run before the screen is read and
        // drawn.
        Host.settle();

        FilterManager manager = FilterManager.getInstance(activity);
        StringBuilder names = new StringBuilder();
        for (FilterVo item : manager.getCurrentItems()) {
            names.append(names.length() > 0 ? ", " : "").append(item.getName());
        }
        System.out.println("Category        : " + manager.getCategoryName());
        System.out.println("Filters listed  : " + names);
        System.out.println("Selected filter : " + (manager.getCurrentItem() != null ? manager.getCurrentItem().getName() : "none"));
        System.out.println("Camera opened   : " + Host.cameraPreview(activity).getCameraHelper().isOpened()
                + ", previewing: " + Host.previewing(activity));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws when either
        // side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot      : " + file.getPath());
        assertTrue("the camera screen did not get ready", ready);
    }
}
