package com.cysavan.android.gpulumera.common;

import android.graphics.Typeface;

/**
 * Font styles the app's screens pass to TextStyler.applyFont.
 */
public class FontStyles {
    /**
     * Equal to Typeface.NORMAL, so it works wherever a Typeface style constant is expected.
     */
    public static final int DEFAULT = Typeface.NORMAL;
}
