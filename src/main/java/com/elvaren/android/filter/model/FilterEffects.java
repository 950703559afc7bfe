/*
 * Builds one base, curve and glow effect, plus a blur effect when EngineSettings.USE_BLUR is set,
 * and hands them out through getters. All of them are created in the constructor and marked
 * persistent. setEnabledFlag and setIntensity record the value and forward it to the base effect
 * only. release frees each effect once and nulls it, after which every getter returns null.
 */
package com.elvaren.android.filter.model;

import com.elvaren.android.engine.config.EngineSettings;
import com.elvaren.android.engine.effect.BaseEffect;
import com.elvaren.android.engine.effect.BlurEffect;
import com.elvaren.android.engine.effect.CurveEffect;
import com.elvaren.android.engine.effect.GlowEffect;

public class FilterEffects {
	private BaseEffect baseEffect;
	private CurveEffect curveEffect;
	private GlowEffect glowEffect;
    private BlurEffect blurEffect;

	private float intensity;
    private float radius;
    private boolean smooth;
	private boolean enabledFlag;
	
	/**
	 * The fields are read before anything assigns them, so the base effect starts disabled at
	 * intensity 0 and the blur radii come out as 0.
	 */
	public FilterEffects() {
		baseEffect = new BaseEffect();
		baseEffect.setEnabled(enabledFlag);
		baseEffect.setIntensity(intensity);
        baseEffect.setPersistent(true);

		curveEffect = new CurveEffect(0.003f, 0f, 2.135f);
        curveEffect.setPersistent(true);

        glowEffect = new GlowEffect(0.0f, 0.004f, 2.135f);
        glowEffect.setPersistent(true);

        // When the flag is off, blurEffect stays null and getBlurEffect returns null.
        if(EngineSettings.USE_BLUR) {
            blurEffect = new BlurEffect();
            blurEffect.setSmooth(smooth);
            // Inner radius is 1.25% and outer 2.5% of radius: for radius 40, 40 * 5 / 100 = 2,
            // giving 0.5 and 1.0.
            blurEffect.setInnerRadius(radius * 5 / 100f * 0.25f);
            blurEffect.setOuterRadius(radius * 5 / 100f * 0.5f);
        }
	}
	
	public void release() {
		if (baseEffect != null) {
			baseEffect.release();
			baseEffect = null;
		}
		
		if (curveEffect != null) {
			curveEffect.release();
			curveEffect = null;
		}
		
		if (glowEffect != null) {
			glowEffect.release();
			glowEffect = null;
		}

        if (blurEffect != null) {
            blurEffect.release();
            blurEffect = null;
        }
	}
	
	public void setEnabledFlag(boolean enable) {
		enabledFlag = enable;
		if (baseEffect != null) {
			baseEffect.setEnabled(enable);
		}
	}
	
	public void setIntensity(float intensity) {
		this.intensity  = intensity;
		if (baseEffect != null) {
			baseEffect.setIntensity(intensity);
		}
	}
	
	public BaseEffect getBaseEffect() {
		return this.baseEffect;
	}
	
	public CurveEffect getCurveEffect() {
		return this.curveEffect;
	}
	
	public GlowEffect getGlowEffect() {
		return this.glowEffect;
	}

    public BlurEffect getBlurEffect() {
        return this.blurEffect;
    }
}
