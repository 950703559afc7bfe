package com.elvaren.android.engine.filter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Values handed to a filter, one set of values per parameter type.
 */
public class FilterParams {

	public enum Type {
		EXPOSURE,
		PREVIEW_VIGNETTE,
		LOOKUP,
		STRETCHDISTORTION,
		CROSSHATCH,
		PIXELLATE
	}

	private final Map<Type, Object[]> values = new EnumMap<Type, Object[]>(Type.class);

	/**
	 * Replaces the values stored for the type.
	 */
	public synchronized void set(Type type, Object... values) {
		// The varargs array itself is stored, so set(type) with no values stores an empty array.
		this.values.put(type, values);
	}
}
