/*
 * FilterAdapter with no changes: no header, a setting-button footer, and the same constructor
 * arguments.
 */
package com.elvaren.android.filter.ui;

import com.elvaren.android.filter.loader.FilterManager;
import com.elvaren.base.style.TextStyler;

public class DefaultFilterAdapter extends FilterAdapter {
    public DefaultFilterAdapter(FilterManager manager, TextStyler resourceHelper, int position, boolean animated) {
        super(manager, resourceHelper, position, animated);
    }
}
