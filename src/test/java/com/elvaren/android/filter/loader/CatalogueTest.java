/*
 * Robolectric tests of the filter catalogue as FilterManager loads it: the three built-in
 * categories, picks and strengths restored from preferences, FilterVo resource names and its JSON
 * round trip, bought content kept in a separate preferences file, and liked and hidden items
 * across a restart. Each test seeds preferences first and then calls ready(), which drops the
 * singleton and waits for the new manager's ready listener, so everything is read as on a fresh
 * start. Saving goes through saveAll or applyIntensity, and is checked by reading the preferences
 * back or by loading another manager.
 */
package com.elvaren.android.filter.loader;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysavan.android.gpulumera.Host;
import com.elvaren.android.engine.config.EngineSettings;
import com.elvaren.android.filter.R;
import com.elvaren.android.filter.model.FilterVo;

import java.io.File;
import java.util.*;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * The Robolectric application; the preferences each test seeds before ready() and reads back
     * afterwards come from it.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences(EngineSettings.PREFERENCES_NAME, 0);
    }

    /** A new manager, as on the next start of the app, once its ready listener has fired. */
    static FilterManager ready() throws Exception {
        // Clearing the static field makes getInstance build a new manager that loads again from
        // the current preferences, which is how the tests simulate a second start within one test.
        FilterManager.instance = null;
        FilterManager manager = FilterManager.getInstance(app());
        // One-element array so the anonymous listener can set a flag that the callable below
        // reads.
        final boolean[] fired = {false};
        manager.setReadyListener(new FilterManager.ReadyListener() {
            @Override
            public void onReady() {
                fired[0] = true;
            }
        });
        // Fails the test unless idleUntil reports that the condition was met, meaning the listener
        // fired.
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fired[0];
            }
        }));
        return manager;
    }

    /**
     * Keeps list order, so the assertions on ids also check the order.
     */
    private static List<String> ids(List<FilterVo> items) {
        List<String> ids = new ArrayList<>();
        for (FilterVo vo : items) {
            ids.add(vo.getId());
        }
        return ids;
    }

    @Test
    public void loadsCategoriesWithThumbnailsAndDefaults() throws Exception {
        Host.setUpDevice();
        FilterManager m = ready();
        // Default load: category 0 has three items, category 1 has thirteen and category 2 has
        // three, each in this order.
        assertEquals(Arrays.asList("Champagne", "Latte", "Mono"), ids(m.getItems(0)));
        assertEquals(13, m.getItems(1).size());
        assertEquals(Arrays.asList("LookAtMe", "Neon", "Retro"), ids(m.getItems(2)));
        // Every item's position equals its category index, and every thumbnail is built from a
        // resource.
        for (int c = 0; c < 3; c++) {
            for (FilterVo vo : m.getItems(c)) {
                assertEquals(c, vo.getPosition());
                assertTrue(vo.getThumbnail().isBuilt());
                assertEquals("res", vo.getThumbnail().getType());
            }
        }
        // With no saved mode the manager starts in category 1 on BarbiePink, and each other
        // category's current item is the first in its list.
        assertEquals(1, m.getCurrentKey());
        assertEquals("BarbiePink", m.getCategoryItem().getId());
        assertEquals("Champagne", m.getCategory(0).getCurrent().getId());
        assertEquals("LookAtMe", m.getCategory(2).getCurrent().getId());
        // Champagne loads with strength 80 and is not dirty, Mono is dirty, and Neon is loaded
        // hidden.
        assertEquals(80, m.findItem(0, "Champagne").getStrength());
        assertFalse(m.findItem(0, "Champagne").isDirty());
        assertTrue(m.findItem(0, "Mono").isDirty());
        assertFalse(m.findItem(2, "Neon").isVisible());
    }

    @Test
    public void restoresPicksLikedCategoryAndSavedStrengths() throws Exception {
        Host.setUpDevice();
        // Seeds a pick for categories 0 and 1, a mode of 5 with the liked pick Retro, and saved
        // strengths for Mosaic in category 1 and Mono in category 0.
        prefs().edit().putString("lastBeautyFilterNameClassic", "Latte").putString("lastBeautyFilterNameSelfie", "Mosaic")
                .putInt("BEAUTY_FILTER_CATE_MODE", 5).putString("lastBeautyFilterNameLike", "Retro")
                .putInt("beauty_1_Mosaic", 20).putInt("beauty_0_Mono", 50).apply();
        FilterManager m = ready();
        // Mode 5 with liked pick Retro opens Retro's category 2 and writes the mode back as 2. No
        // pick is seeded for that category, so its item stays LookAtMe.
        assertEquals(2, m.getCurrentKey());
        assertEquals(2, prefs().getInt("BEAUTY_FILTER_CATE_MODE", -1));
        assertEquals("LookAtMe", m.getCategoryItem().getId());
        assertEquals("Latte", m.getCategory(0).getCurrent().getId());
        assertEquals("Mosaic", m.getCategory(1).getCurrent().getId());
        // Mosaic takes its saved 20, but Mono stays dirty at 100 although 50 was saved under
        // beauty_0_Mono.
        assertEquals(20, m.findItem(1, "Mosaic").getStrength());
        assertTrue(m.findItem(0, "Mono").isDirty());
        assertEquals(100, m.findItem(0, "Mono").getStrength());
    }

    @Test
    public void resourceNameAndJsonRoundTrip() throws Exception {
        Host.setUpDevice();
        FilterVo vo = new FilterVo();
        vo.setId("Soft Glow 1.2");
        // resourceName lowercases the id, turns the space into an underscore and drops the dot,
        // giving soft_glow_12. The prefix follows the position: -1 gives p_, 0 gives c_, 2 gives
        // u_, and 1 and 7 give none.
        int[] positions = {-1, 0, 1, 2, 7};
        String[] prefixes = {"p_", "c_", "", "u_", ""};
        for (int i = 0; i < positions.length; i++) {
            vo.setPosition(positions[i]);
            assertEquals(prefixes[i] + "soft_glow_12", vo.resourceName());
        }
        vo.setName("Soft");
        vo.setPosition(-1);
        vo.setStrength(40);
        vo.setSkipCount(3);
        vo.setSync(true);
        vo.setShaderPath("/data/s.png");
        vo.setColor(0xff102030);
        vo.setThumbnail(PhotoLoader.with(app()).loadFile(new File("/data/t.png")));
        // A file thumbnail survives toJson then fromJson with identical JSON and keeps the type
        // file.
        FilterVo back = new FilterVo().fromJson(vo.toJson());
        assertEquals(vo.toJson(), back.toJson());
        assertEquals("file", back.getThumbnail().getType());

        // A URL thumbnail together with a shader resource id also round-trips, and the URL comes
        // back as the thumbnail source.
        vo.setThumbnail(PhotoLoader.with(app()).loadUrl("http://127.0.0.1/t.png"));
        vo.setShaderResId(R.drawable.filter_thumb_original);
        back = new FilterVo().fromJson(vo.toJson());
        assertEquals(vo.toJson(), back.toJson());
        assertEquals("http://127.0.0.1/t.png", back.getThumbnail().getSource());

        // a "res" thumbnail is looked up as "p_soft_glow_12_thumb" (none here), not by its stored id
        vo.setThumbnail(PhotoLoader.with(app()).loadResource(R.drawable.filter_thumb_original));
        assertNull(new FilterVo().fromJson(vo.toJson()).getThumbnail());
        // JSON holding only an id and a category is not turned into a filter; fromJson returns
        // null.
        assertNull(new FilterVo().fromJson("{\"id\":\"x\",\"category\":0}"));

        // a filter with neither shader path nor shader resource, as the catalogue's, comes back too
        FilterVo plain = new FilterVo();
        plain.setId("Latte");
        plain.setName("Latte");
        plain.setPosition(0);
        assertEquals(plain.toJson(), new FilterVo().fromJson(plain.toJson()).toJson());
    }

    @Test
    public void localContentComesBackAsPurchases() throws Exception {
        Host.setUpDevice();
        // Single quotes become double quotes, and the result is quoted again, because each entry
        // stores its data as a JSON string inside the outer array.
        String data = "{'id':'Star1','name':'Star','category':-1,'strength':70,'sync':true,'shader':'/s','color':5,'thumb':{}}";
        SharedPreferences local = app().getSharedPreferences("local_content", 0);
        // Both Star1, of type filter_vo, and Odd, of an unknown type, are listed as bought; only
        // Star1 appears in bucket -1, with its stored strength 70.
        local.edit().putString("filter_content", "[{\"Star1\":{\"type\":\"filter_vo\",\"data\":"
                + JSONObject.quote(data.replace('\'', '"')) + "}},{\"Odd\":{\"type\":\"bogus\",\"data\":\"{}\"}}]")
                .putString("filter_buy", "[\"Star1\",\"Odd\"]").apply();
        FilterManager m = ready();
        assertEquals(Arrays.asList("Star1"), ids(m.getItems(-1)));
        assertEquals(70, m.getItems(-1).get(0).getStrength());

        // With the file emptied first, saveAll must write both keys itself: the bought list keeps
        // only Star1, and Odd's content is not written.
        local.edit().clear().apply();
        m.saveAll();
        assertEquals("[\"Star1\"]", local.getString("filter_buy", null));
        assertFalse(local.getString("filter_content", "").contains("Odd"));
        // A further load reads what saveAll wrote and gets Star1's id, name, position and strength
        // back.
        FilterVo star = ready().getItems(-1).get(0);
        assertEquals(Arrays.<Object>asList("Star1", "Star", -1, 70),
                Arrays.<Object>asList(star.getId(), star.getName(), star.getPosition(), star.getStrength()));
    }

    @Test
    public void likedAndHiddenItemsSurviveARestartInOrder() throws Exception {
        Host.setUpDevice();
        // Liked list in the older key: Sketch of category 1 is found, Gone of category 0 matches
        // no filter and is left out, and the key is removed once loaded.
        prefs().edit().putString("E.arrListLike_new", "[{\"cate\":1,\"name\":\"Sketch\"},{\"cate\":0,\"name\":\"Gone\"}]").apply();
        FilterManager m = ready();
        assertEquals(Arrays.asList("Sketch"), ids(m.getItems(-2)));
        assertFalse(prefs().contains("E.arrListLike_new"));

        // addPurchasedItem appends to the liked bucket -2 in call order, after Sketch.
        m.addPurchasedItem(m.findItem(2, "Retro"));
        m.addPurchasedItem(m.findItem(0, "Latte"));
        // Disabling Mono removes it from category 0's list on the next load, while findItem still
        // returns it as disabled.
        m.findItem(0, "Mono").setEnabled(false);
        m.saveAll();
        m = ready();
        assertEquals(Arrays.asList("Sketch", "Retro", "Latte"), ids(m.getItems(-2)));
        // After the restart every liked item is marked new.
        for (FilterVo vo : m.getItems(-2)) {
            assertTrue(vo.isMarkedNew());
        }
        assertEquals(Arrays.asList("Champagne", "Latte"), ids(m.getItems(0)));
        assertFalse(m.findItem(0, "Mono").isEnabled());
    }

    /**
     * Selects a category 1 item, applies it and sets intensity 37 with true as the second
     * argument.
     */
    private void pickAndSave(FilterManager m, String id) {
        m.selectItem(m.findItem(1, id));
        m.applyCurrentFilter();
        m.applyIntensity(37, true);
    }

    @Test
    public void selfieEffectsKeepOrReplaceTheAdjuster() throws Exception {
        Host.setUpDevice();
        FilterManager m = ready();
        pickAndSave(m, "Sketch");
        // Sketch first: nothing is stored under its key.
        assertFalse(prefs().contains("beauty_1_Sketch"));
        pickAndSave(m, "Mosaic");
        // Mosaic then stores 40, the step that quantizeIntensity gives for 37.
        assertEquals(40, prefs().getInt("beauty_1_Mosaic", -1));
        pickAndSave(m, "Sketch");
        // Back on Sketch after Mosaic, 40 is now stored for Sketch as well.
        assertEquals(40, prefs().getInt("beauty_1_Sketch", -1));
    }
}
