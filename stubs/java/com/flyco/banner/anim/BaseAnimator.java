/*
 * Stand-in for FlycoBanner (com.flyco.banner): the base of the animations a banner plays on the dot
 * of the page just selected. A subclass builds the animator for one view; playOn starts it.
 */
package com.flyco.banner.anim;

import android.animation.Animator;
import android.view.View;

public abstract class BaseAnimator {

    protected long duration = 250;

    /** The animator that moves {@code view}; duration is set by playOn. */
    protected abstract Animator createAnimator(View view);

    public void playOn(View view) {
        Animator animator = createAnimator(view);
        animator.setDuration(duration);
        animator.start();
    }
}
