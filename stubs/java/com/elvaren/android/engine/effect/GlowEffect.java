// Stand-in for the engine's glow effect: keeps its three parameters, draws nothing; see README.
package com.elvaren.android.engine.effect;

/**
 * Glow effect with three glow parameters.
 */
public class GlowEffect extends BaseEffect {

	private final float a;
	private final float b;
	private final float c;

	public GlowEffect(float a, float b, float c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
