package com.elvaren.base.anim.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View effects, each made of property animators played together on one view.
 */
public enum AnimationEffect {

    /**
     * Pops the view in: it fades in while its scale overshoots, settles below and ends at 1.
     */
    BounceIn {
        @Override
        Animator[] animators(View view) {
            // Keyframes are spread evenly over the duration. At 300 ms, scale is 1.05 at 100 ms,
            // 0.9 at 200 ms and 1 at 300 ms.
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                    ObjectAnimator.ofFloat(view, View.SCALE_X, 0.3f, 1.05f, 0.9f, 1f),
                    ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.3f, 1.05f, 0.9f, 1f)
            };
        }
    },

    /**
     * Shrinks the view to 0.3 of its size while it fades out.
     */
    ZoomOut {
        @Override
        Animator[] animators(View view) {
            // The view stays at alpha 0 and scale 0.3 after the end. Nothing here restores it.
            return new Animator[]{
                    ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f),
                    ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.3f),
                    ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.3f)
            };
        }
    };

    /**
     * Must return new animators bound to this view on every call.
     */
    abstract Animator[] animators(View view);
}
