package com.elvaren.android.engine.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes filter bitmaps (lookup tables and the like) from streams.
 */
public class BitmapDecoder {

	/**
	 * One shared decoder; it keeps no state between calls.
	 */
	private static final BitmapDecoder instance = new BitmapDecoder();

	public static BitmapDecoder getInstance() {
		return instance;
	}

	/**
	 * Returns null when the stream holds no decodable image. The stream is left open.
	 */
	public Bitmap decode(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}
}
