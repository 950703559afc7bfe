/*
 * Shows the current category's filters from the FilterManager in a horizontal RecyclerView, with a
 * strength slider that follows the current filter's level and a beauty slider that edits an
 * effects object the manager holds. The manager drives the list through two callbacks set in
 * onViewCreated: the ready callback restores the last category and filter and builds the first
 * adapter, and the render callback refreshes or rebuilds the list after each move. Item clicks
 * select and switch filters; long presses move a filter into or out of liked category -2.
 */
package com.elvaren.android.filter.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.elvaren.android.filter.R;
import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.android.filter.loader.cache.BaseFilterManager.MoveResult;
import com.elvaren.android.filter.model.FilterEffects;
import com.elvaren.android.filter.model.FilterVo;
import com.elvaren.android.filter.ui.DefaultFilterAdapter;
import com.elvaren.android.filter.ui.FilterAdapter;
import com.elvaren.base.style.TextStyler;

/**
 * The filter list of the camera screen: the current category's filters with a strength slider and
 * a beauty slider. A click picks a filter, a long press likes or unlikes it.
 */
public class FilterListFragment extends BaseFilterFragment {

    private RecyclerView recyclerView;
    private SeekBar strengthBar;
    private DefaultFilterAdapter adapter;
    /**
     * Handed to the manager in onViewCreated and then changed in place by the beauty slider, so
     * the manager sees new values without another call.
     */
    private FilterEffects adjustConfig = new FilterEffects();

    private FilterAdapter.FilterItemListener itemListener = new FilterAdapter.FilterItemListener() {
        @Override
        public void onFilterClick(View caller, int position) {
            // When selectAt returns false, the mode, the filter and the slider are left as they
            // were.
            if (getManager().selectAt(position)) {
                getManager().setSwitchMode(FilterManager.SwitchMode.SELECT);
                getManager().switchFilter(true, false);
                // The slider jumps to the level stored for the newly picked filter.
                strengthBar.setProgress(getManager().getCurrentLevel());
            }
        }

        @Override
        public void onHeaderClick(Integer position) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public FilterVo onFilterPressed(View caller, int position) {
            FilterVo item = getManager().getItemAt(position);
            if (item != null) {
                // liked filters carry the mark and sit in category -2
                if (item.isMarkedNew()) {
                    // A press toggles: a marked item is taken out of category -2's list and
                    // unmarked, and any other item goes through addPurchasedItem.
                    getManager().getItems(-2).remove(item);
                    item.setMarkedNew(false);
                } else {
                    getManager().addPurchasedItem(item);
                }
            }
            // Null when the position holds no item.
            return item;
        }

        @Override
        public boolean shouldSelect() {
            return getManager().isCurrentCategory(-2);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filter_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared effects object is registered before either slider can fire.
        getManager().setAdjustConfig(adjustConfig);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_filters);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        strengthBar = (SeekBar) view.findViewById(R.id.sb_strength);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from the render callback and showCategory also land here; the
                // fromUser check keeps them from applying the level back to the filter.
                if (fromUser) {
                    getManager().applyIntensity(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // During a drag each step is applied with false; the final value is applied once
                // more with true when the finger lifts.
                getManager().applyIntensity(seekBar.getProgress(), true);
            }
        });

        ((SeekBar) view.findViewById(R.id.sb_beauty)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 40 enables the effect with intensity 0.4; progress 0 disables it and
                // sets the intensity to 0.
                adjustConfig.setEnabledFlag(progress > 0);
                adjustConfig.setIntensity(progress / 100f);
                // The manager gets the raw 0 to 100 progress, not the scaled value.
                getManager().setBeautyIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        getManager().setRenderListener(new FilterManager.RenderListener() {
            @Override
            public void onRender(MoveResult moveResult, int fromIndex, int toIndex, boolean forceUpdate) {
                // An adapter is built for one category key, so a category move rebuilds it; other
                // moves only redraw the list.
                if (moveResult == MoveResult.MoveCategory) {
                    showCategory();
                } else {
                    adapter.notifyDataSetChanged();
                }
                strengthBar.setProgress(getManager().getCurrentLevel());
            }
        });

        getManager().setReadyListener(new FilterManager.ReadyListener() {
            @Override
            public void onReady() {
                // a liked filter no longer in the catalogue leaves no category restored
                if (getManager().getCurrentKey() == null) {
                    getManager().selectCategory(1);
                }
                // the restored filter of the restored category is picked and handed to the preview
                getManager().selectAt(getManager().getCurrentIndex());
                getManager().switchFilter(true, false);
                showCategory();
            }
        });
    }

    private void showCategory() {
        if (adapter != null) {
            // The old adapter is released before it is replaced.
            adapter.release();
        }
        // The current key is cast to Integer, so it must be a category number here.
        adapter = new DefaultFilterAdapter(getManager(), TextStyler.getInstance(getActivity()),
                (Integer) getManager().getCurrentKey(), true);
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
        strengthBar.setProgress(getManager().getCurrentLevel());
    }

    @Override
    public void onDestroyView() {
        // Clears the callback, so the manager stops touching this fragment's list and slider once
        // the views are gone.
        getManager().setRenderListener(null);
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroyView();
    }
}
