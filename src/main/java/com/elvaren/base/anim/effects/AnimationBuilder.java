/*
 * Collects a duration, an optional interpolator and an optional listener, then plays an
 * AnimationEffect's animators together on a view. with creates the builder and the setters chain;
 * playOn builds a new AnimatorSet each call, so one builder can play on several views.
 */
package com.elvaren.base.anim.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Plays an AnimationEffect on a view with the duration, interpolator and listener given.
 */
public class AnimationBuilder {

    private final AnimationEffect effect;
    /**
     * Milliseconds; when no duration is given, each effect runs for 300 ms.
     */
    private long duration = 300L;
    private Interpolator interpolator = null;
    private Animator.AnimatorListener listener = null;

    private AnimationBuilder(AnimationEffect effect) {
        this.effect = effect;
    }

    public static AnimationBuilder with(AnimationEffect effect) {
        return new AnimationBuilder(effect);
    }

    public AnimationBuilder withDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder withInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder withListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts the effect's animators together on the view and returns the running set.
     */
    public AnimatorSet playOn(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(effect.animators(view));
        // The set's duration overrides the duration of every child animator.
        set.setDuration(duration);
        if (interpolator != null) {
            // Without an interpolator the AnimatorSet keeps its default.
            set.setInterpolator(interpolator);
        }
        if (listener != null) {
            // The listener is attached before start, so it also gets onAnimationStart.
            set.addListener(listener);
        }
        set.start();
        return set;
    }
}
