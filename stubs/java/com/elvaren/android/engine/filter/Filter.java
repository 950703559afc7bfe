// Stand-in for the engine's GL filter: keeps its parameters, effects and output size, draws nothing; see README.
package com.elvaren.android.engine.filter;

import com.elvaren.android.engine.effect.BaseEffect;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A shader program drawing a texture to the current target, followed by its effects.
 */
public class Filter {

	private final FilterParams params;
	private final List<BaseEffect> effects = new ArrayList<BaseEffect>();
	private float intensity;
	private boolean initialized;
	private int outputWidth;
	private int outputHeight;

	public Filter() {
		this(new FilterParams());
	}

	Filter(FilterParams params) {
		this.params = params;
	}

	public void init() {
		initialized = true;
	}

	public void onOutputSizeChanged(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	/**
	 * texCoords may be null, for the full quad.
	 */
	public void onDraw(int textureId, FloatBuffer texCoords) {
	}

	/**
	 * A null effect is ignored.
	 */
	public synchronized void addEffect(BaseEffect effect) {
		if (effect != null) {
			effects.add(effect);
		}
	}

	/**
	 * Called by FilterAdjuster: keeps the 0 to 1 intensity, and stores it in the params under the
	 * type when there is one.
	 */
	synchronized void adjust(FilterParams.Type type, float intensity) {
		this.intensity = intensity;
		if (type != null && params != null) {
			params.set(type, intensity);
		}
	}
}
