package com.cysavan.android.gpulumera.common;

import android.graphics.Point;

/**
 * Display facts read once at start by the camera activity.
 */
public class DisplayInfo {
    /**
     * Zero by zero until the camera activity's onCreate fills this object in place.
     */
    public static Point screenSize = new Point();
}
