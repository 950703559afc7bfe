package com.elvaren.android.engine.base.util;

import com.elvaren.android.engine.base.transform.Rotation;

/**
 * Texture coordinates of the full-screen quad, in the vertex order bottom-left, bottom-right,
 * top-left, top-right, with texture y 0 at the top row of the bitmap.
 */
public class TexCoordsUtil {

	public static final float[] TEXTURE_NO_ROTATION = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
	};

	/**
	 * Each quarter turn moves the pairs one vertex on: here bottom-left takes NORMAL's
	 * bottom-right pair and top-left its bottom-left pair.
	 */
	private static final float[] TEXTURE_ROTATED_90 = {
			1.0f, 1.0f,
			1.0f, 0.0f,
			0.0f, 1.0f,
			0.0f, 0.0f,
	};

	private static final float[] TEXTURE_ROTATED_180 = {
			1.0f, 0.0f,
			0.0f, 0.0f,
			1.0f, 1.0f,
			0.0f, 1.0f,
	};

	private static final float[] TEXTURE_ROTATED_270 = {
			0.0f, 0.0f,
			0.0f, 1.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
	};

	/**
	 * Returns a new array: the coordinates for the clockwise rotation, then flipped (x to 1 - x
	 * for horizontal, y to 1 - y for vertical). A null rotation counts as NORMAL.
	 */
	public static float[] getRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
		float[] table;
		if (rotation == Rotation.ROTATION_90) {
			table = TEXTURE_ROTATED_90;
		} else if (rotation == Rotation.ROTATION_180) {
			table = TEXTURE_ROTATED_180;
		} else if (rotation == Rotation.ROTATION_270) {
			table = TEXTURE_ROTATED_270;
		} else {
			table = TEXTURE_NO_ROTATION;
		}

		// Cloned so flipping never writes into the shared tables. Example: NORMAL with
		// flipHorizontal turns the first pair 0, 1 into 1, 1.
		float[] coords = table.clone();
		for (int i = 0; i < coords.length; i += 2) {
			if (flipHorizontal) {
				coords[i] = 1.0f - coords[i];
			}
			if (flipVertical) {
				coords[i + 1] = 1.0f - coords[i + 1];
			}
		}
		return coords;
	}
}
