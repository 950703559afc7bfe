// Stand-in for the engine's tone curve effect: keeps its three parameters, draws nothing; see README.
package com.elvaren.android.engine.effect;

/**
 * Tone curve effect with three curve parameters.
 */
public class CurveEffect extends BaseEffect {

	private final float a;
	private final float b;
	private final float c;

	public CurveEffect(float a, float b, float c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}
}
