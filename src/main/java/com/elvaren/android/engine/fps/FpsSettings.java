package com.elvaren.android.engine.fps;

/**
 * Frame rate settings handed to the renderer.
 */
public class FpsSettings {
}
