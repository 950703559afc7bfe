package com.elvaren.android.engine.base;

/**
 * Process-wide engine switches: the engine state (0 turns camera preview starts off) and the
 * camera frame rate last read when a preview started.
 */
public class EngineConfig {

	/**
	 * Starts at 1, so camera preview starts stay on until something stores 0.
	 */
	public static int state = 1;

	public static int fps;
}
