// Stand-in for the engine's filter factory: builds filters that keep what they were made from, loads no shaders; see README.
package com.elvaren.android.engine.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builds catalogue filters and hands out the shared base, sobel, cartoon and picasso shaders.
 */
public class FilterFactory {

	private static final FilterFactory instance = new FilterFactory();

	private Filter baseShader;
	private Filter sobelShader;
	private Filter cartoonShader;
	private Filter picassoShader;

	public static FilterFactory getInstance() {
		return instance;
	}

	/**
	 * useCache is ignored here: nothing is loaded that a cache would keep.
	 */
	public AdjustableFilter createFilter(Context context, int category, String name, FilterParams params, boolean useCache) {
		return new AdjustableFilter(name, category, params, null);
	}

	/**
	 * The filter gets category -1 and no name.
	 */
	public AdjustableFilter createFromBitmap(Context context, FilterParams params, boolean useCache, Bitmap bitmap) {
		return new AdjustableFilter(null, -1, params, bitmap);
	}

	public synchronized Filter getBaseShader() {
		if (baseShader == null) {
			baseShader = new Filter();
		}
		return baseShader;
	}

	public synchronized Filter getSobelShader() {
		if (sobelShader == null) {
			sobelShader = new Filter();
		}
		return sobelShader;
	}

	public synchronized Filter getCartoonShader() {
		if (cartoonShader == null) {
			cartoonShader = new Filter();
		}
		return cartoonShader;
	}

	public synchronized Filter getPicassoShader() {
		if (picassoShader == null) {
			picassoShader = new Filter();
		}
		return picassoShader;
	}
}
