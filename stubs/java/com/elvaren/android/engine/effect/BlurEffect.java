// Stand-in for the engine's radial blur effect: keeps its settings, draws nothing; see README.
package com.elvaren.android.engine.effect;

/**
 * Blur effect that keeps the area inside the inner radius sharp and blurs past the outer radius.
 */
public class BlurEffect extends BaseEffect {

	private boolean smooth;
	private float innerRadius;
	private float outerRadius;

	public void setSmooth(boolean smooth) {
		this.smooth = smooth;
	}

	public void setInnerRadius(float innerRadius) {
		this.innerRadius = innerRadius;
	}

	public void setOuterRadius(float outerRadius) {
		this.outerRadius = outerRadius;
	}
}
