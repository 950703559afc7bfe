// Stand-in for the engine's EGL config chooser: no EGL runs here, so it only keeps its flag; see README.
package com.elvaren.android.engine.ogles;

/**
 * Chooses the EGL config of a GL view, with or without a depth buffer.
 */
public class ConfigChooser {

	private final boolean depth;

	public ConfigChooser(boolean depth) {
		this.depth = depth;
	}
}
