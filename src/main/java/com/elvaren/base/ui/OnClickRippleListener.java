package com.elvaren.base.ui;

import android.view.View;

/**
 * Called when a ripple layout is clicked.
 */
public interface OnClickRippleListener {

    /**
     * Receives the clicked layout itself.
     */
    void onClickRipple(View view);
}
