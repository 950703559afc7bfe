/*
 * Robolectric tests of FilterManager's quantizeIntensity, its next and previous moves over the
 * category buckets, the category restored in liked mode, and when the ready listener fires. Most
 * tests take a freshly loaded manager from CatalogueTest.ready(). The listener test calls
 * getInstance itself, so it can register the listener before loading ends.
 */
package com.elvaren.android.filter.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysavan.android.gpulumera.Host;
import com.elvaren.android.filter.loader.cache.BaseFilterManager.MoveResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the camera screen's filter jobs rest on: strength steps, moves across categories and
 * the restore of the last pick.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    @Test
    public void quantizeIntensityRoundsUpToStepsOfTen() throws Exception {
        Host.setUpDevice();
        FilterManager manager = CatalogueTest.ready();
        // Expected pairs: 0 to 4 give 0, 5 and 9 give 10, 10 gives 20, 37 gives 40, 80 and 89 give
        // 90, and 90 through 100 give 100, while 130 and -1 come back unchanged.
        int[][] cases = {{0, 0}, {4, 0}, {5, 10}, {9, 10}, {10, 20}, {37, 40}, {80, 90}, {89, 90},
                {90, 100}, {99, 100}, {100, 100}, {130, 130}, {-1, -1}};
        for (int[] c : cases) {
            assertEquals("quantize " + c[0], c[1], manager.quantizeIntensity(c[0]));
        }
    }

    @Test
    public void movesCrossCategoriesWrapAroundAndSkipEmptyBuckets() throws Exception {
        Host.setUpDevice();
        FilterManager manager = CatalogueTest.ready();
        // Starting on the last item of category 1, next leaves for category 2's first item and
        // reports MoveCategory; a move within category 2 reports MoveContent.
        manager.selectCategory(1);
        manager.selectAt(manager.getCurrentSize() - 1);
        assertEquals(MoveResult.MoveCategory, manager.moveToNext());
        assertEquals(2, manager.getCurrentKey());
        assertEquals("LookAtMe", manager.getCurrentItem().getId());
        assertEquals(MoveResult.MoveContent, manager.moveToNext());
        assertEquals("Neon", manager.getCurrentItem().getId());

        // past Unique the empty liked (-2) and purchased (-1) buckets are skipped, both ways
        manager.selectAt(2);
        // From Retro, the last item of category 2, next wraps to category 0 and lands on its
        // current Champagne; previous from there goes back to category 2's last item.
        assertEquals(MoveResult.MoveCategory, manager.moveToNext());
        assertEquals(0, manager.getCurrentKey());
        assertEquals("Champagne", manager.getCategoryItem().getId());
        assertEquals(MoveResult.MoveCategory, manager.moveToPrevious());
        assertEquals(2, manager.getCurrentKey());
        assertEquals("Retro", manager.getCurrentItem().getId());

        // a liked filter fills -2, which is then not skipped
        manager.addPurchasedItem(manager.findItem(0, "Latte"));
        // Once -2 holds Latte, next from Retro stops there before reaching 0, and previous returns
        // to Retro.
        assertEquals(MoveResult.MoveCategory, manager.moveToNext());
        assertEquals(-2, manager.getCurrentKey());
        assertEquals("Latte", manager.getCurrentItem().getId());
        assertEquals(MoveResult.MoveCategory, manager.moveToPrevious());
        assertEquals("Retro", manager.getCurrentItem().getId());

        // with every other bucket empty, a move past either end of Unique fails and stays put
        manager.getItems(0).clear();
        manager.getItems(1).clear();
        manager.getItems(-2).clear();
        // Failed leaves the current item unchanged at either end.
        assertEquals(MoveResult.Failed, manager.moveToNext());
        assertEquals("Retro", manager.getCurrentItem().getId());
        manager.selectAt(0);
        assertEquals(MoveResult.Failed, manager.moveToPrevious());
        assertEquals("LookAtMe", manager.getCurrentItem().getId());
    }

    @Test
    public void likedModeRestoresTheLikedFiltersCategory() throws Exception {
        Host.setUpDevice();
        // Mode 5 with liked pick Neon opens Neon's category 2, but the item is that category's own
        // saved pick Retro, and the mode is written back as 2.
        prefs().edit().putInt("BEAUTY_FILTER_CATE_MODE", 5).putString("lastBeautyFilterNameLike", "Neon")
                .putString("lastBeautyFilterNameUnique", "Retro").commit();
        FilterManager manager = CatalogueTest.ready();
        assertEquals(2, manager.getCurrentKey());
        assertEquals("Retro", manager.getCategoryItem().getId());
        assertEquals(2, prefs().getInt("BEAUTY_FILTER_CATE_MODE", -1));
    }

    @Test
    public void readyListenerSetBeforeOrAfterLoadSeesTheRestoredCategory() throws Exception {
        Host.setUpDevice();
        prefs().edit().putInt("BEAUTY_FILTER_CATE_MODE", 0).putString("lastBeautyFilterNameClassic", "Mono").commit();
        // The listener is set right after getInstance. It must fire once loading ends and fire
        // again at once when set a second time, and both calls see the restored category 0 and its
        // pick Mono.
        final FilterManager manager = FilterManager.getInstance(RuntimeEnvironment.getApplication());
        final List<String> seen = new ArrayList<>();
        FilterManager.ReadyListener listener = new FilterManager.ReadyListener() {
            @Override
            public void onReady() {
                seen.add(manager.getCurrentKey() + ":" + manager.getCategoryItem().getId());
            }
        };
        manager.setReadyListener(listener);
        // Setting the listener while loading does not call it at once.
        assertTrue(seen.isEmpty());
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !seen.isEmpty();
            }
        }));
        // Setting it after the load calls it immediately, which adds the second entry.
        manager.setReadyListener(listener);
        assertEquals(2, seen.size());
        assertEquals("0:Mono", seen.get(0));
        assertEquals("0:Mono", seen.get(1));
        assertFalse(manager.getItems(0).isEmpty());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("engine_settings", Context.MODE_PRIVATE);
    }
}
