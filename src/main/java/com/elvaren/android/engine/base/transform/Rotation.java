package com.elvaren.android.engine.base.transform;

/**
 * Clockwise rotation applied to an image when it is drawn.
 */
public enum Rotation {
	/**
	 * No rotation; getRotation also treats a null rotation this way.
	 */
	NORMAL,
	ROTATION_90,
	ROTATION_180,
	ROTATION_270
}
