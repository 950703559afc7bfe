package com.elvaren.base.font;

import android.graphics.Typeface;

/**
 * The typeface and the style used for text across the app.
 */
public class FontManager {

    /**
     * Mutable and shared. applyFont reads it at call time, so set it before styling views.
     */
    public static Typeface mainTypeface = Typeface.DEFAULT;

    /**
     * Typeface style of setting labels.
     */
    public static final int SETTING_FONT = Typeface.BOLD;
}
