// Stand-in for the engine's GL effect pass: keeps its settings, draws nothing; see README.
package com.elvaren.android.engine.effect;

/**
 * An effect pass a filter applies after its own drawing, with an on/off switch and an intensity.
 */
public class BaseEffect {

	private boolean enabled;
	private float intensity;
	private boolean persistent;
	private boolean released;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	/**
	 * A persistent effect is kept when its filter is replaced.
	 */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public void release() {
		released = true;
	}
}
