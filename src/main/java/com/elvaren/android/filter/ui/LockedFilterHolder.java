/*
 * Binds one row of a filter list for a locked filter: it looks up the child views once, gives the
 * lock icon a half-transparent black oval backdrop, and routes thumbnail taps and long presses to
 * a FilterAdapter.FilterItemListener set through setListener. Unlike the liked row, a long press
 * calls onHeaderClick straight away, with no animation.
 */
package com.elvaren.android.filter.ui;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.android.filter.R;
import com.elvaren.android.filter.model.FilterVo;
import com.elvaren.base.font.FontManager;

public class LockedFilterHolder extends RecyclerView.ViewHolder {
	
	public View rootView;
	
    public ImageView thumbnailView;
    public TextView nameText;
    public ImageView newBadgeView;
    public ImageView lockBgView;
    public ImageView lockView;
    public View selectionView;
    
    private ShapeDrawable lockBgDrawable;
    
    private FilterAdapter.FilterItemListener listener = null;

    public LockedFilterHolder(View itemView, final float density) {
        super(itemView);
        
        rootView = itemView;
        
        thumbnailView = (ImageView) itemView.findViewById(R.id.img_filter);
        nameText = (TextView) itemView.findViewById(R.id.tv_filter);
        nameText.setTypeface(FontManager.mainTypeface);
        newBadgeView = (ImageView) itemView.findViewById(R.id.img_new);
        lockBgView = (ImageView) itemView.findViewById(R.id.img_lock_bg);
        lockView = (ImageView) itemView.findViewById(R.id.img_lock);

        lockBgDrawable = new ShapeDrawable(new OvalShape());
        // 255 × 0.5 is 127.5, truncated by the int cast to 127, so the opaque black set next is
        // drawn at about half opacity.
        lockBgDrawable.setAlpha((int) (255 * 0.5));
        lockBgDrawable.getPaint().setColor(Color.parseColor("#ff000000"));
        lockBgView.setBackgroundDrawable(lockBgDrawable);
        selectionView = itemView.findViewById(R.id.v_sel);

        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFilterClick(view, getAdapterPosition());
                }
            }
        });

        thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    // onHeaderClick receives the adapter position only when onFilterPressed
                    // returns a FilterVo.
                    FilterVo vo = listener.onFilterPressed(view, getAdapterPosition());
                    
                    if (vo != null) {
                    	listener.onHeaderClick(getAdapterPosition());
                    }
                }

                // Returns false in every case, so the long press is never reported as consumed,
                // even after the listener handled it.
                return false;
            }
        });
    }

    /**
     * Until this is called the listener stays null and both touch handlers ignore events.
     */
    public void setListener(FilterAdapter.FilterItemListener listener) {
        this.listener = listener;
    }
}
