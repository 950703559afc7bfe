package com.elvaren.android.engine.camera;

import android.content.Context;

/**
 * Creates the CameraHelper a camera preview uses.
 */
public class CameraHelperFactory {

	/**
	 * Always a new helper holding no camera; the context is not used.
	 */
	public static CameraHelper create(Context context) {
		return new CameraHelper();
	}
}
