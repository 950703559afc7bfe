package com.elvaren.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that shows a ripple of its colour when pressed and reports clicks to an
 * OnClickRippleListener.
 */
public class RippleRelativeLayout extends RelativeLayout {

    private int rippleColor = 0;
    /**
     * The XML background, read once in the constructor. A later setBackground does not change it.
     */
    private Drawable content;

    public RippleRelativeLayout(Context context) {
        this(context, null);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = getBackground();
    }

    public int getRippleColor() {
        return rippleColor;
    }

    /**
     * Makes the background a ripple of this colour over the background given in XML.
     */
    public void setRippleColor(int color) {
        rippleColor = color;
        // With neither content nor mask, a ripple draws past the view's bounds. The white mask
        // keeps it inside the view's rectangle.
        Drawable mask = content == null ? new ColorDrawable(Color.WHITE) : null;
        // Each call replaces the background with a new ripple over the same content.
        setBackground(new RippleDrawable(ColorStateList.valueOf(color), content, mask));
    }

    public void setOnClickRippleListener(final OnClickRippleListener listener) {
        if (listener == null) {
            setOnClickListener(null);
            return;
        }
        // Wraps the listener so it is given the clicked view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickRipple(view);
            }
        });
    }
}
