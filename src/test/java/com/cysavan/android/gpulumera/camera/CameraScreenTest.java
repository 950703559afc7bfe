/*
 * Plays the camera screen's filter handling through real views. Each test resets the device with
 * Host.setUpDevice and may seed the "engine_settings" preferences first. startScreen then starts
 * the screen and waits until the list has rows and the preview has a shader. Input comes as row
 * clicks and long clicks, flings over the preview, and seek bar listeners called in drag order.
 * Results are read back from the preview shader's name, the row marks, FilterManager and the
 * stored preferences. Waits pass Callable conditions built by the helpers at the end to
 * Host.idleUntil.
 */
package com.cysavan.android.gpulumera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cysavan.android.gpulumera.Host;
import com.cysavan.android.gpulumera.R;
import com.elvaren.android.engine.filter.Filter;
import com.elvaren.android.engine.filter.FilterParams;
import com.elvaren.android.engine.view.GLTextureAll;
import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.android.filter.model.FilterVo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The filter jobs of the camera screen, played through the started screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * All five fields are set by startScreen, and a test that starts the screen again overwrites
     * them.
     */
    private ActivityController<ActivityCameraInternal> controller;
    private ActivityCameraInternal activity;
    private RecyclerView list;
    private GLTextureAll preview;
    private FilterManager manager;

    @Test
    public void startShowsPreviewCameraSelfieListAndControls() throws Exception {
        Host.setUpDevice();
        startScreen();
        assertTrue(Host.idleUntil(previewing()));
        assertEquals("Selfie", manager.getCategoryName());
        // The adapter holds one item more than the 13 in the expression; the Unique check later
        // uses the same 3 + 1 form.
        assertEquals(13 + 1, list.getAdapter().getItemCount());
        assertEquals("BarbiePink", name(preview.getShader()));
        // Row 0 carries the selection mark while BarbiePink is shown, so BarbiePink is Selfie's
        // first row.
        assertTrue(selected(0));
        assertFalse(selected(1));
        assertEquals(90, strengthBar().getProgress());
        assertNotNull(activity.findViewById(R.id.sb_beauty));
        assertTrue(activity.findViewById(R.id.btn_shutter).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.btn_series).hasOnClickListeners());
    }

    @Test
    public void aLikedPickGoneFromTheCatalogueStartsOnSelfie() throws Exception {
        Host.setUpDevice();
        // Category mode 5 with a liked pick that names no catalogue filter: the screen has to fall
        // back to Selfie and its first filter.
        prefs().edit().putInt("BEAUTY_FILTER_CATE_MODE", 5).putString("lastBeautyFilterNameLike", "Gone").commit();
        startScreen();
        assertEquals("Selfie", manager.getCategoryName());
        assertEquals("BarbiePink", name(preview.getShader()));
    }

    @Test
    public void clickOnRowPicksShowsAndRemembersTheFilter() throws Exception {
        Host.setUpDevice();
        startScreen();
        final Filter before = preview.getShader();
        // The click goes to the row's img_filter view. Position 4 of Selfie is Painting.
        row(4).findViewById(R.id.img_filter).performClick();
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits for a different shader object, and for the selection mark to move from row
                // 0 to row 4.
                return preview.getShader() != before && selected(4) && !selected(0);
            }
        }));
        assertEquals("Painting", name(preview.getShader()));
        assertEquals(60, strengthBar().getProgress());
        // The pick is stored under the Selfie key, and mode 1 is recorded; a getInt result of -1
        // would mean the key was never written.
        assertEquals("Painting", manager.getPreferences().getString("lastBeautyFilterNameSelfie", null));
        assertEquals(1, manager.getPreferences().getInt("BEAUTY_FILTER_CATE_MODE", -1));
    }

    @Test
    public void flingsMoveToNextAndPreviousFilterAcrossCategories() throws Exception {
        Host.setUpDevice();
        // Mosaic is the last Selfie filter. A forward fling from it crosses into Unique, a
        // backward fling returns to it, and one more backward fling lands on Picaso at position
        // 11.
        prefs().edit().putString("lastBeautyFilterNameSelfie", "Mosaic").commit();
        startScreen();
        final RecyclerView.Adapter selfieAdapter = list.getAdapter();
        // A one-element array, so the anonymous listener can record the flag of the latest change.
        final boolean[] replace = {false};
        manager.addListener(new FilterManager.FilterChangeListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onFilterChanged(Filter filter, FilterVo filterItem, boolean shouldReplace) {
                replace[0] = shouldReplace;
            }
        });
        fling(true);
        assertTrue(Host.idleUntil(shaderNamed("LookAtMe")));
        // The change that crossed categories was reported with shouldReplace true.
        assertTrue(replace[0]);
        assertEquals("Unique", manager.getCategoryName());
        // Crossing categories installs a new adapter rather than refilling the Selfie one.
        assertTrue(list.getAdapter() != selfieAdapter);
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        assertTrue(selected(0));
        assertEquals(2, manager.getPreferences().getInt("BEAUTY_FILTER_CATE_MODE", -1));

        fling(false);
        assertTrue(Host.idleUntil(shaderNamed("Mosaic")));
        assertEquals("Selfie", manager.getCategoryName());
        fling(false);
        assertTrue(Host.idleUntil(shaderNamed("Picaso")));
        assertTrue(selected(11));
    }

    @Test
    public void strengthSliderIsQuantizedAndSavedOnRelease() throws Exception {
        Host.setUpDevice();
        startScreen();
        SeekBar bar = strengthBar();
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is called by hand in the order a drag produces, with fromUser true.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(37);
        listener.onProgressChanged(bar, 37, true);
        // While the thumb is still held, nothing is saved.
        assertFalse(prefs().contains("beauty_1_BarbiePink"));
        listener.onStopTrackingTouch(bar);
        // Progress 37 is saved as 40 (a later test saves 22 as 30). The key joins "beauty",
        // category 1 and the filter name.
        assertEquals(40, prefs().getInt("beauty_1_BarbiePink", -1));
        assertEquals(40, manager.getCategoryItem().getStrength());
    }

    @Test
    public void beautySliderReachesTheNextBuiltFilter() throws Exception {
        Host.setUpDevice();
        startScreen();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_beauty);
        // Beauty progress 60 is expected to reach the next built filter as 0.6.
        bar.setProgress(60);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60, true);
        // Picking Sketch at row 1 builds a new filter, and that filter is where the beauty value
        // is read.
        row(1).findViewById(R.id.img_filter).performClick();
        assertTrue(Host.idleUntil(shaderNamed("Sketch")));

        Filter shader = preview.getShader();
        // The shader's params and effects are private, so reflection reads them. The EXPOSURE
        // value and the first effect's enabled flag and intensity must all carry 0.6.
        Map<FilterParams.Type, Object[]> params = ReflectionHelpers.getField(ReflectionHelpers.getField(shader, "params"), "values");
        assertEquals(0.6f, (Float) params.get(FilterParams.Type.EXPOSURE)[0], 1e-6);
        Object base = ((List<?>) ReflectionHelpers.getField(shader, "effects")).get(0);
        assertTrue((Boolean) ReflectionHelpers.getField(base, "enabled"));
        assertEquals(0.6f, (Float) ReflectionHelpers.getField(base, "intensity"), 1e-6);
    }

    @Test
    public void longPressLikesAndUnlikesTheFilter() throws Exception {
        Host.setUpDevice();
        startScreen();
        // Painting, taken from the Selfie list (category 1); list -2 holds the liked filters.
        final FilterVo painting = manager.getItems(1).get(4);
        row(4).findViewById(R.id.img_filter).performLongClick();
        // The badge counts as shown only when it is visible and its alpha is above 0.
        assertTrue(Host.idleUntil(badgeShown(4, true)));
        assertTrue(manager.getItems(-2).contains(painting));

        row(4).findViewById(R.id.img_filter).performLongClick();
        assertTrue(Host.idleUntil(badgeShown(4, false)));
        assertFalse(manager.getItems(-2).contains(painting));
        // Unliking also leaves Painting without its new mark.
        assertFalse(painting.isMarkedNew());
    }

    @Test
    public void stateIsSavedOnDestroyAndRestoredOnNextStart() throws Exception {
        Host.setUpDevice();
        startScreen();
        // A backward fling from Selfie's first filter lands on Mono in Classic. Latte, at row 1
        // there, is then picked, liked and dragged to 22, which is saved as 30.
        fling(false);
        assertTrue(Host.idleUntil(shaderNamed("Mono")));
        row(1).findViewById(R.id.img_filter).performClick();
        assertTrue(Host.idleUntil(shaderNamed("Latte")));
        row(1).findViewById(R.id.img_filter).performLongClick();
        assertTrue(Host.idleUntil(badgeShown(1, true)));
        drag(strengthBar(), 22);
        // another screen of the app is started, so only the destroy saves, not the stop
        Robolectric.buildActivity(Activity.class).create().start();
        controller.pause().stop().destroy();

        // A fresh device clears the app's singletons but keeps the preferences, so the second
        // start sees only what was saved.
        Host.setUpDevice();
        startScreen();
        assertEquals("Classic", manager.getCategoryName());
        assertEquals("Latte", name(preview.getShader()));
        assertTrue(selected(1));
        assertTrue(badgeShown(1, true).call());
        // The liked list's first entry is Latte, matched by id.
        assertEquals("Latte", manager.getItems(-2).get(0).getId());
        assertEquals(30, strengthBar().getProgress());
    }

    @Test
    public void goingToTheBackgroundSavesButAnInAppStopDoesNot() throws Exception {
        Host.setUpDevice();
        startScreen();
        // Likes row 2, whose filter the saved options later name as B-Cross.
        row(2).findViewById(R.id.img_filter).performLongClick();
        // Another screen is started before the camera screen stops, so this stop counts as a move
        // inside the app and no options are written to local_content.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create().start();
        controller.pause().stop();
        assertNull(localContent().getString("options", null));

        // Back on the camera screen, the other screen is stopped, and the camera screen then stops
        // with nothing else started. This stop is expected to write the options.
        controller.restart().resume();
        other.stop();
        controller.pause().stop();
        String options = localContent().getString("options", null);
        assertTrue(options, options != null && options.contains("B-Cross"));
    }

    /**
     * Waits up to 10 s for an adapter, laid-out rows and a shader. FilterManager is fetched only
     * after the wait.
     */
    private void startScreen() throws Exception {
        controller = Host.start();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.rv_filters);
        preview = (GLTextureAll) activity.findViewById(R.id.preview);
        assertTrue("the screen did not get ready", Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0 && preview.getShader() != null;
            }
        }));
        manager = FilterManager.getInstance(activity);
    }

    /**
     * Scrolls first because a RecyclerView holds view holders only for rows it has laid out; an
     * off-screen position would give null.
     */
    private View row(final int position) throws Exception {
        list.scrollToPosition(position);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        }));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row counts as selected when its v_sel mark is visible. The check goes through row, so it
     * may scroll the list.
     */
    private boolean selected(int position) throws Exception {
        return row(position).findViewById(R.id.v_sel).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a condition that compares the liked badge with the wanted state. A badge that is
     * visible but faded to alpha 0 counts as hidden.
     */
    private Callable<Boolean> badgeShown(final int position, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                View badge = row(position).findViewById(R.id.img_liked);
                return (badge.getVisibility() == View.VISIBLE && badge.getAlpha() > 0f) == shown;
            }
        };
    }

    private Callable<Boolean> previewing() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.previewing(activity);
            }
        };
    }

    private Callable<Boolean> shaderNamed(final String name) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(name(preview.getShader()));
            }
        };
    }

    /**
     * The filter's name is read by reflection. A missing shader gives null, so shaderNamed returns
     * false instead of throwing.
     */
    private static String name(Filter filter) {
        return filter != null ? (String) ReflectionHelpers.getField(filter, "name") : null;
    }

    private SeekBar strengthBar() {
        return (SeekBar) activity.findViewById(R.id.sb_strength);
    }

    /**
     * A swipe over the preview: right to left for the next filter, left to right for the previous.
     */
    private void fling(boolean next) {
        // A 200 px horizontal swipe at y 200 over 40 ms: a down, one move at the midpoint, then an
        // up. For next, x runs 250, 150, 50.
        long t = SystemClock.uptimeMillis();
        float from = next ? 250 : 50;
        float to = next ? 50 : 250;
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
    }

    /**
     * Follows a user's drag in full: start, progress with fromUser true, then stop, which is when
     * the value is saved.
     */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * The filter picks, strengths and category mode are kept in this preferences file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("engine_settings", Context.MODE_PRIVATE);
    }

    /**
     * The screen's saved options, under the key "options", land in this file.
     */
    private static SharedPreferences localContent() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("local_content", Context.MODE_PRIVATE);
    }
}
