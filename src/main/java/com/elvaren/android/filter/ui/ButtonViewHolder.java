/*
 * Holds a button row. The constructor finds the ripple layout and the label and gives the label
 * the settings font and size. bindClick ties ripple clicks to a listener with a fixed value, and
 * setRippleColor recolors the ripple.
 */
package com.elvaren.android.filter.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvaren.android.filter.R;
import com.elvaren.base.style.TextStyler;
import com.elvaren.base.ui.OnClickRippleListener;
import com.elvaren.base.ui.RippleRelativeLayout;
import com.elvaren.base.font.FontManager;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
    public RippleRelativeLayout rippleLayout;
    public TextView label;

    public ButtonViewHolder(View holder) {
        super(holder);
        rippleLayout = (RippleRelativeLayout) holder.findViewById(R.id.btn_line_filter);

        label = (TextView) holder.findViewById(R.id.tv_btn_filter);
        TextStyler.getInstance(holder.getContext()).applyFont(FontManager.SETTING_FONT, R.dimen.filter_setting_font_size,
                new TextView[]{(TextView) rippleLayout.findViewById(R.id.tv_btn_filter)});
    }

    /**
     * The position is captured at bind time and passed as is; FilterAdapter passes the view type
     * here, 3 or 4. Clicks do nothing while the listener is null.
     */
    public void bindClick(final FilterAdapter.OnItemClickListener listener, final int position) {
        if (rippleLayout != null) {
            rippleLayout.setOnClickRippleListener(new OnClickRippleListener() {
                @Override
                public void onClickRipple(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public void setRippleColor(int color) {
        // Skips the set when the color already matches.
        if (rippleLayout != null && rippleLayout.getRippleColor() != color) {
            rippleLayout.setRippleColor(color);
        }
    }
}
