package com.elvaren.android.engine.filter;

/**
 * Turns a 0 to 100 intensity into a 0 to 1 value for one filter parameter type, and carries it
 * into the shader it adjusts, if any.
 */
public class FilterAdjuster {

	private final Filter shader;
	private final FilterParams.Type type;
	private float intensity;

	public FilterAdjuster(Filter shader) {
		this(shader, null);
	}

	public FilterAdjuster(Filter shader, FilterParams.Type type) {
		this.shader = shader;
		this.type = type;
	}

	public void setIntensity(int intensity) {
		// 50 gives 0.5 and 100 gives 1.0; values outside 0 to 100 pass through unclamped, so 150
		// gives 1.5.
		this.intensity = intensity / 100f;
		if (shader != null) {
			// type is null when the one-argument constructor was used.
			shader.adjust(type, this.intensity);
		}
	}

	public void applyTo(FilterParams params, FilterParams.Type type) {
		params.set(type, intensity);
	}
}
