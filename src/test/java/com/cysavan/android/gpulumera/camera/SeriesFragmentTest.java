/*
 * Covers the series screen and the loading of its list. holdCacheWrites swaps AQuery's static
 * store executor for one blocked on a latch. Downloads then reach the cache only when
 * releaseCacheWrites opens that latch. init clears the static list, runs SeriesFragment.init
 * against the local content server and returns the outcome with the listed ids. The first test
 * opens the series screen from the camera screen, checks its grid and what each tap starts, and
 * closes it; the second sets cached lists against downloaded ones by version.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.cysavan.android.gpulumera.Host;
import com.cysavan.android.gpulumera.R;
import com.elvaren.android.engine.view.GLTextureAll;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SeriesFragmentTest {

    /**
     * The listed apps' package prefix; the tests append sub1 and sub2.
     */
    private static final String PKG = "com.elvaren.android.pictail.";

    /** Holds AQuery's cache writes, so a download is cached after init compares, as by the next start. */
    private static CountDownLatch holdCacheWrites() {
        final CountDownLatch gate = new CountDownLatch(1);
        ScheduledExecutorService store = Executors.newSingleThreadScheduledExecutor();
        // The first task parks the single thread on the latch, so every store task submitted later
        // queues behind it.
        store.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                }
            }
        });
        ReflectionHelpers.setStaticField(AQUtility.class, "storeExe", store);
        return gate;
    }

    /**
     * Opens the latch, lets the queued writes finish within 10 s, then sets the static field back
     * to null.
     */
    private static void releaseCacheWrites(CountDownLatch gate) throws Exception {
        ScheduledExecutorService store = ReflectionHelpers.getStaticField(AQUtility.class, "storeExe");
        gate.countDown();
        store.shutdown();
        assertTrue(store.awaitTermination(10, TimeUnit.SECONDS));
        ReflectionHelpers.setStaticField(AQUtility.class, "storeExe", null);
    }

    /** Runs init afresh; gives the outcome and the listed ids, e.g. "fresh=true [A, B]". */
    private static String init() throws Exception {
        // Clears the static list so the ids read at the end come from this run only.
        ReflectionHelpers.setStaticField(SeriesFragment.class, "seriesList", null);
        CountDownLatch gate = holdCacheWrites();
        final String[] outcome = {null};
        SeriesFragment.init(RuntimeEnvironment.getApplication(), new SeriesFragment.InitCallback() {
            @Override
            public void onLoaded(boolean fresh) {
                outcome[0] = "fresh=" + fresh;
            }

            @Override
            public void onFailed(String message) {
                outcome[0] = "failed";
            }
        });
        // Waits until either callback has run. The writes are held until then, so a fresh download
        // is not yet cached while init compares.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        }));
        releaseCacheWrites(gate);
        List<String> ids = new ArrayList<>();
        for (SeriesFragment.Series s : ReflectionHelpers.<List<SeriesFragment.Series>>getStaticField(SeriesFragment.class, "seriesList")) {
            ids.add(s.id);
        }
        return outcome[0] + " " + ids;
    }

    /**
     * A complete launching entry with a placeholder url.
     */
    private static String entry(String id, String pkg) {
        return "{\"id\":\"" + id + "\",\"package\":\"" + pkg + "\",\"isLaunching\":true,\"url\":\"x\"}";
    }

    /** A tap at the view's centre, sent through the window as a finger's would be. */
    private static void tap(Activity activity, int id) {
        // Aims at the view's centre in window coordinates, so whichever view lies on top there
        // receives the down and up.
        int[] at = new int[2];
        View view = activity.findViewById(id);
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void seriesScreenListsLaunchesAndCloses() throws Exception {
        Host.setUpDevice();
        Host.serveContent();
        CountDownLatch gate = holdCacheWrites();
        // sub2 is installed with a launcher activity so its tile can open it. sub1 is not
        // installed at this point.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG + "sub2";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = info.packageName;
        launcher.activityInfo.name = info.packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), launcher);

        final ActivityCameraInternal activity = Host.startPreviewing();
        activity.findViewById(R.id.btn_series).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_series);
                // Three laid-out children means all three listed series are bound.
                return grid != null && grid.getChildCount() == 3;
            }
        }));
        releaseCacheWrites(gate);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_series);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        String[] names = {"Pictail", "Snapmoji", "Lenscape"};
        for (int i = 0; i < 3; i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            // The third tile, Lenscape, is dimmed to half alpha and shows the coming-soon mark;
            // the other two are at full alpha without it.
            assertEquals(i == 2 ? 0.5f : 1f, row.findViewById(R.id.iv_icon).getAlpha(), 0.001f);
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_comingsoon).getVisibility());
        }

        // A coming-soon tile starts nothing.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // sub1 is not installed, so its tile opens the store page for that package.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PKG + "sub1", store.getDataString());
        // with no store app, and then with the package installed but no launcher, the tap opens nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves the intent. These
        // two taps must start nothing and leave the screen open.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        PackageInfo noLauncher = new PackageInfo();
        noLauncher.packageName = PKG + "sub1";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(noLauncher);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // With checks off, the installed sub2 tile launches its package and finishes the camera
        // screen.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(info.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());

        // a tap over the Shot button stays on the series screen
        ShutterTest.pushFrame(Host.cameraPreview(activity).getCameraHelper().getCamera());
        // A frame is pushed so a capture would have something to take. The preview holding no
        // captured image shows the tap never reached the shutter.
        tap(activity, R.id.btn_shutter);
        Host.settle();
        assertFalse(((GLTextureAll) activity.findViewById(R.id.preview)).isCapturedImage());

        // a tap at the close button's centre, through the word laid over it
        tap(activity, R.id.btn_close);
        // Right after the tap the fragment is still attached; its removal arrives through the
        // looper.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.series_container) != null);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getFragmentManager().findFragmentById(R.id.series_container) == null;
            }
        }));
    }

    @Test
    public void newerOfCachedAndDownloadedListWins() throws Exception {
        Host.setUpDevice();
        Host.serveContent();
        Context app = RuntimeEnvironment.getApplication();
        // The first init downloads and reports fresh. The cache file only exists afterwards
        // because the writes were released after the compare.
        assertEquals("fresh=true [Pictail, Snapmoji, Lenscape]", init());
        File cached = new AQuery(app).getCachedFile(SeriesFragment.seriesUrl());
        // The second init finds the same list cached and reports it as not fresh.
        assertEquals("fresh=false [Pictail, Snapmoji, Lenscape]", init());

        String newer = "{\"version\":9,\"series\":[" + entry("Cached", "sub4") + "," + entry("Old", "SUB6") + "]}";
        Files.write(cached.toPath(), newer.getBytes(StandardCharsets.UTF_8));
        // The cached version 9 wins over the download. Of its two entries, only Cached is listed.
        assertEquals("fresh=false [Cached]", init());

        // With version 2 in the cache, the downloaded list wins again.
        Files.write(cached.toPath(), newer.replace("9", "2").getBytes(StandardCharsets.UTF_8));
        assertEquals("fresh=true [Pictail, Snapmoji, Lenscape]", init());

        String bad = "{\"version\":9,\"series\":[" + entry("A", "sub4") + ",{\"id\":\"B\"}," + entry("C", "sub5") + "]}";
        Files.write(cached.toPath(), bad.getBytes(StandardCharsets.UTF_8));
        // An entry holding only an id makes init fail. The list keeps A, read before it, but not
        // C.
        assertEquals("failed [A]", init());
    }
}
