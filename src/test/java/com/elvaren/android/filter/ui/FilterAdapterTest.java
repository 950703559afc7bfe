/*
 * Robolectric test of the rows DefaultFilterAdapter builds for a category: one row per filter,
 * with a view type that depends on the filter's state, an optional header first and a footer
 * button last. The manager loads inside a real Activity, and Latte is set locked by reflection
 * before the adapter is built, so the locked row type appears. The list is then laid out at a
 * fixed size, so holders exist for the checked positions and a thumbnail click can be checked
 * against the listener.
 */
package com.elvaren.android.filter.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cysavan.android.gpulumera.Host;
import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.android.filter.model.FilterVo;
import com.elvaren.base.style.TextStyler;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

    @Test
    public void rowsFollowTheCategoryWithAFooter() throws Exception {
        Host.setUpDevice();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FilterManager m = FilterManager.getInstance(activity);
        assertTrue(Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Loading counts as done once the category item is set.
                return m.getCategoryItem() != null;
            }
        }));
        // Makes Latte the locked filter among category 0's three items.
        ReflectionHelpers.setField(m.findItem(0, "Latte"), "locked", true);

        final int[] clicked = {-1};
        FilterAdapter adapter = new DefaultFilterAdapter(m, TextStyler.getInstance(activity), 0, false);
        adapter.setListener(new FilterAdapter.FilterItemListener() {
            @Override
            public void onFilterClick(View caller, int position) {
                clicked[0] = position;
            }

            @Override
            public void onHeaderClick(Integer position) {
            }

            @Override
            public FilterVo onFilterPressed(View caller, int position) {
                return null;
            }

            @Override
            public boolean shouldSelect() {
                return false;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // An exact height of 4000 pixels leaves room to bind every row, so
        // findViewHolderForAdapterPosition finds the holders checked below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        assertEquals(4, adapter.getItemCount());
        // Three filters, then the footer: Champagne and Mono are type 1, locked Latte is type 2
        // and the footer is type 4.
        int[] types = {1, 2, 1, 4};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
        }
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof LockedFilterHolder);
        assertTrue(list.findViewHolderForAdapterPosition(3) instanceof ButtonViewHolder);
        LikedFilterHolder mono = (LikedFilterHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("Mono", mono.nameText.getText().toString());
        // The click reports the row's adapter position, 2, to onFilterClick.
        mono.thumbnailView.performClick();
        assertEquals(2, clicked[0]);

        // with a header the footer still comes after the last filter
        FilterAdapter headed = new DefaultFilterAdapter(m, TextStyler.getInstance(activity), 0, false) {
            @Override
            public boolean hasHeader() {
                return true;
            }
        };
        // The header takes type 3 at position 0 and shifts each filter row down by one.
        int[] headedTypes = {3, 1, 2, 1, 4};
        assertEquals(headedTypes.length, headed.getItemCount());
        for (int i = 0; i < headedTypes.length; i++) {
            assertEquals(headedTypes[i], headed.getItemViewType(i));
        }

        // The empty liked bucket -2 still has one row, the footer.
        FilterAdapter liked = new DefaultFilterAdapter(m, TextStyler.getInstance(activity), -2, false);
        assertEquals(1, liked.getItemCount());
        assertEquals(4, liked.getItemViewType(0));
    }
}
