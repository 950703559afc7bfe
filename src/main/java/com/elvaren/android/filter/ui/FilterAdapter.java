/*
 * RecyclerView adapter that shows one FilterManager category as filter thumbnails, with optional
 * store-button header and setting-button footer rows. View type 1 is an unlocked filter, 2 a
 * locked one, 3 the header and 4 the footer. hasHeader and hasFooter decide which extra rows
 * exist, and every index lookup shifts by one when a header is present. initialize registers the
 * observer with the manager, so release must be called to unregister it. Holder callbacks pass
 * through defaultListener, which turns adapter positions into list indexes before calling the
 * outer listener.
 */
package com.elvaren.android.filter.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Vibrator;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;

import com.bumptech.glide.Glide;
import com.elvaren.android.filter.R;
import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.android.filter.loader.cache.BaseFilterManager.CategoryBucket;
import com.elvaren.android.filter.loader.cache.BaseFilterManager.ItemSelectListener;
import com.elvaren.android.filter.model.FilterVo;
import com.elvaren.base.style.TextStyler;
import com.elvaren.base.theme.ThemeConfig;

import java.util.ArrayList;

import image.effect.transform.bitmap.ContextTransform;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Items of the category fetched for the constructor's position; its index marks the selected
     * row.
     */
    protected CategoryBucket filterList;

    protected TextStyler resourceHelper;
    protected FilterItemListener listener = null;
    protected int selectedPosition;
    /**
     * Applied to each button holder's ripple when the holder is created.
     */
    protected int rippleColor = ThemeConfig.Screen.CAMERA.getColor();
    protected boolean animated = false;

    /**
     * Dimension handed to each locked-item holder.
     */
    protected float newThumbAnim;
    protected AnticipateOvershootInterpolator interpolator;

    /**
     * One oval drawable, alpha 200 of 255, is shared by every selected row; binding a selected row
     * sets its paint to that filter's color.
     */
    protected ShapeDrawable selectedBackground;
    protected Paint paint;

    private Vibrator vibrator;
    private OnItemClickListener itemClickListener;
    protected FilterManager filterManager;
    /**
     * Each button holder created is collected here; release clears the list.
     */
    protected ArrayList<ButtonViewHolder> buttonHolders;

    /**
     * Refreshes only the row at the category's current index, when that index is inside the item
     * count. With a header, the row is one lower.
     */
    private ItemSelectListener<FilterVo> observer = new ItemSelectListener<FilterVo>() {
        @Override
        public void onItemSelected(Object caller, FilterVo item, int position) {
            if (filterList != null && filterList.getIndex() >= 0 && filterList.getIndex() < getItemCount()) {
                notifyItemChanged(hasHeader() ? filterList.getIndex() + 1 : filterList.getIndex());
            }
        }
    };

    /**
     * Layer between holders and the outer listener: it removes the header offset and refreshes
     * rows after a click.
     */
    protected FilterItemListener defaultListener = new FilterItemListener() {
        @Override
        public void onFilterClick(View caller, int position) {
            // The old index is read before the outer listener can change the selection, so both
            // the old row and the clicked row get refreshed. With a header, old index 2 and a
            // click at row 5, the listener gets 4 and rows 3 and 5 refresh. Exceptions from the
            // refresh are ignored.
            int prevIndex = filterList.getIndex();

            if (listener != null) {
                int cursor = hasHeader() ? position - 1 : position;
                listener.onFilterClick(caller, cursor);
            }

            try {
                notifyItemChanged(hasHeader() ? prevIndex + 1 : prevIndex);
                notifyItemChanged(position);
            } catch (Exception e) {

            }
        }

        @Override
        public FilterVo onFilterPressed(View caller, int position) {
            // Vibrates only when the outer listener returns a filter.
            if (hasHeader()) position = position - 1;
            if (listener != null) {
                FilterVo vo = listener.onFilterPressed(caller, position);
                if (vo != null) {
                    vibrate();
                    return vo;
                }
            }

            return null;
        }

        @Override
        public void onHeaderClick(Integer position) {
            // Header clicks are dropped when this adapter has no header.
            if (hasHeader() && position != null && listener != null) {
                listener.onHeaderClick(position);
            }
        }

        @Override
        public boolean shouldSelect() {
            if (listener != null) {
                return listener.shouldSelect();
            } else {
                return filterManager != null && filterManager.isCurrentCategory(Integer.valueOf(-2));
            }
        }
    };

    /**
     * initialize runs first and needs a non-null manager, which also supplies the category.
     */
    public FilterAdapter(FilterManager manager, TextStyler resourceHelper, int position, boolean animated) {
        this.initialize(manager, resourceHelper, animated);
        this.selectedPosition = position;
        this.filterList = manager.getCategory(position);
    }

    public void initialize(FilterManager manager, TextStyler resourceHelper, boolean animated) {
        this.filterManager = manager;
        this.resourceHelper = resourceHelper;
        this.interpolator = new AnticipateOvershootInterpolator();

        selectedBackground = new ShapeDrawable(new OvalShape());
        selectedBackground.setAlpha(200);
        paint = selectedBackground.getPaint();

        newThumbAnim = this.resourceHelper.getDimension(R.dimen.new_thumb_anim);

        buttonHolders = new ArrayList<ButtonViewHolder>();

        this.animated = animated;

        // Registering here keeps the manager referencing this adapter until release removes the
        // observer.
        vibrator = (Vibrator) manager.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        manager.addSelectListener(observer);
    }

    /**
     * Header and footer rows are typed first; other rows map to 2 if locked, 1 if not, or -1 for a
     * null item.
     */
    @Override
    public int getItemViewType(int position) {
        int type = specialViewType(position);
        if (type != -1) {
            return type;
        }

        position = hasHeader() ? position - 1 : position;
        FilterVo vo = (FilterVo) filterList.getItems().get(position);

        if (vo != null) {
            return vo.isLocked() ? 2 : 1;
        }

        return -1;
    }

    /**
     * With 5 items and no header, the footer is row 5; with a header, the header is row 0 and the
     * footer is row 6.
     */
    public int specialViewType(int position) {
        if (hasHeader() && position == 0) {
            return 3;
        } else if (hasFooter() && position == filterList.getItems().size() + (hasHeader() ? 1 : 0)) {
            return 4;
        }

        return -1;
    }

    /**
     * Types 3 and 4 share one button layout; any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 1: // Item
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.line_filter_item, parent, false);

                viewHolder = new LikedFilterHolder(itemView, resourceHelper, interpolator);
                ((LikedFilterHolder) viewHolder).setListener(getDefaultListener());
                break;

            case 2: // Locked Item
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.line_filter_item_lock, parent, false);

                viewHolder = new LockedFilterHolder(itemView, newThumbAnim);
                ((LockedFilterHolder) viewHolder).setListener(getDefaultListener());
                break;
            case 3: // Button : Store
            case 4: // Button : Setting
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.line_filter_button, parent, false);

                final ButtonViewHolder holder = new ButtonViewHolder(itemView);
                // The view type is passed as the position, so the click listener receives 3 for
                // the store row and 4 for the setting row.
                holder.bindClick(itemClickListener, viewType);
                holder.setRippleColor(rippleColor);

                if (buttonHolders != null) {
                    buttonHolders.add(holder);
                }

                viewHolder = holder;
                break;
        }

        return viewHolder;
    }

    protected FilterItemListener getDefaultListener() {
        return defaultListener;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FilterVo vo;

        // Dispatches on the holder's own view type; the instanceof checks skip holders of an
        // unexpected class.
        switch (holder.getItemViewType()) {
            case 1:
                if (holder instanceof LikedFilterHolder) {
                    position = hasHeader() ? position - 1 : position;
                    vo = (FilterVo) filterList.getItems().get(position);
                    if (vo != null) {
                        bindFilterItem((LikedFilterHolder) holder, vo);
                    }
                }
                break;

            case 2:
                if (holder instanceof LockedFilterHolder) {
                    position = hasHeader() ? position - 1 : position;
                    bindLockedItem((LockedFilterHolder) holder, position);
                }
                break;
            case 3: // Store
                if (holder instanceof ButtonViewHolder) {
                    bindButton((ButtonViewHolder) holder,
                            R.drawable.pic_btn_store, Color.rgb(0x59, 0xC3, 0xBD), R.string.sticker_store);
                }
                break;

            case 4: // Setting
                if (holder instanceof ButtonViewHolder) {
                    bindButton((ButtonViewHolder) holder,
                            R.drawable.pic_btn_setting_item, Color.GRAY, R.string.sticker_setting);
                }
                break;
        }
    }

    /**
     * The icon sits above the text as the top compound drawable.
     */
    private void bindButton(ButtonViewHolder holder, @DrawableRes int res, @ColorInt int color, @StringRes int text) {
        holder.label.setTextColor(color);
        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        holder.label.setText(text);
    }


    /**
     * Null when there is no manager or no current item.
     */
    protected String getSelectedFilterId() {
        return filterManager != null && filterManager.getCurrentItem() != null ? filterManager.getCurrentItem().getId() : null;
    }


    protected void bindFilterItem(LikedFilterHolder vHolder, FilterVo vo) {
        // Shows the shared selection background only for the manager's current filter.
        if (getSelectedFilterId() != null && vo.getId().equals(getSelectedFilterId())) {
            paint.setColor(vo.getColor());
            vHolder.selectionView.setBackgroundDrawable(selectedBackground);
            vHolder.selectionView.setVisibility(View.VISIBLE);
        } else {
            vHolder.selectionView.setVisibility(View.GONE);
        }

        // The liked view appears only for items marked new.
        if (vo.isMarkedNew()) {
            vHolder.likedView.setVisibility(View.VISIBLE);
        } else {
            vHolder.likedView.setVisibility(View.GONE);
        }

        // The subclass hook runs before the thumbnail load.
        bindFilterItemExtra(vHolder, vo);

        // A thumbnail request, when set, is used instead of the resource id.
        if (vo.getThumbnail() != null) {
            vo.getThumbnail().into(vHolder.thumbnailView);
        } else {
            try {
                // Without a thumbnail request, the thumbnail resource id is loaded through Glide. If
                // that throws, the original-filter thumbnail is shown instead.
                Glide.with(vHolder.thumbnailView.getContext()).load(vo.getThumbnailResId())
                        .bitmapTransform(new ContextTransform(vHolder.thumbnailView.getContext()))
                        .into(vHolder.thumbnailView);
            } catch (Exception e) {
                Glide.with(vHolder.thumbnailView.getContext()).load(R.drawable.filter_thumb_original)
                        .bitmapTransform(new ContextTransform(vHolder.thumbnailView.getContext()))
                        .into(vHolder.thumbnailView);
            }

        }

        vHolder.nameText.setText(vo.getName());
    }

    /**
     * Empty here; called from bindFilterItem for every unlocked row.
     */
    protected void bindFilterItemExtra(LikedFilterHolder vHolder, FilterVo vo) {

    }

    /**
     * Works like bindFilterItem, but a selected locked item hides the lock background, and a null
     * selected id never matches because equals(null) is false.
     */
    private void bindLockedItem(LockedFilterHolder vHolder, int position) {
        FilterVo vo = (FilterVo) filterList.getItems().get(position);
        if (vo != null) {
            if (vo.getId().equals(getSelectedFilterId())) {
                paint.setColor(vo.getColor());
                vHolder.selectionView.setBackgroundDrawable(selectedBackground);
                vHolder.selectionView.setVisibility(View.VISIBLE);
                vHolder.lockBgView.setVisibility(View.GONE);
            } else {
                vHolder.selectionView.setVisibility(View.GONE);
                vHolder.lockBgView.setVisibility(View.VISIBLE);
            }

            if (vo.getThumbnail() != null) {
                vo.getThumbnail().into(vHolder.thumbnailView);
            } else {
                try {
                    Glide.with(vHolder.thumbnailView.getContext()).load(vo.getThumbnailResId())
                            .bitmapTransform(new ContextTransform(vHolder.thumbnailView.getContext()))
                            .into(vHolder.thumbnailView);
                } catch (Exception e) {
                    Glide.with(vHolder.thumbnailView.getContext()).load(R.drawable.filter_thumb_original)
                            .bitmapTransform(new ContextTransform(vHolder.thumbnailView.getContext()))
                            .into(vHolder.thumbnailView);
                }
            }

            vHolder.nameText.setText(vo.getName());
        }
    }

    /**
     * A negative size is clamped to 0; 5 items with the default footer and no header give 6.
     */
    @Override
    public int getItemCount() {
        int listSize = 0;
        if (filterList != null && filterList.getItems() != null) {
            listSize = filterList.getItems().size();
            listSize = listSize < 0 ? 0 : listSize;
        }

        return listSize
                + (hasHeader() ? 1 : 0)
                + (hasFooter() ? 1 : 0);
    }

    /**
     * Buzzes for 40 ms when the system vibrator was available.
     */
    protected void vibrate() {
        if (vibrator != null) {
            vibrator.vibrate(40);
        }
    }

    /**
     * Unregisters the selection observer and drops the button holders; afterwards the adapter no
     * longer reacts to selection changes in the manager.
     */
    public void release() {
        if (filterManager != null) {
            filterManager.removeSelectListener(observer);
        }

        if (buttonHolders != null) {
            buttonHolders.clear();
        }
    }

    /**
     * Fixed at false here; overriding it shifts every item index by one.
     */
    public boolean hasHeader() {
        return false;
    }

    /**
     * Fixed at true here, so the setting button row is appended after the items.
     */
    public boolean hasFooter() {
        return true;
    }

    public void setListener(FilterItemListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the view type of the clicked button row, not an adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    /**
     * onFilterClick and onFilterPressed receive list indexes with the header offset already
     * removed.
     */
    public interface FilterItemListener {
        void onFilterClick(View caller, int position);

        void onHeaderClick(Integer position);

        FilterVo onFilterPressed(View caller, int position);

        boolean shouldSelect();
    }
}
