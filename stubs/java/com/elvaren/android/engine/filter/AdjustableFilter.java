// Stand-in for the engine's catalogue filter: keeps its name, category, params and bitmap, draws nothing; see README.
package com.elvaren.android.engine.filter;

import android.graphics.Bitmap;

/**
 * A catalogue filter (by category and name, or from a lookup bitmap) that takes effects.
 */
public class AdjustableFilter extends Filter {

	private final String name;
	private final int category;
	private final Bitmap bitmap;

	AdjustableFilter(String name, int category, FilterParams params, Bitmap bitmap) {
		super(params);
		this.name = name;
		this.category = category;
		this.bitmap = bitmap;
	}
}
