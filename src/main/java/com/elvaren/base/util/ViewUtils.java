package com.elvaren.base.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Helpers for views being torn down.
 */
public class ViewUtils {

    /**
     * Drops the drawables of the view and of its whole tree, then removes the children of every
     * group that is not an AdapterView. A null view is ignored.
     */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clears the drawable's callback so it no longer refers back to the view, even when
            // the drawable is shared.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are released before removeAllViews drops them from the group.
                releaseView(group.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
