package com.dorvitor.zipline.classes;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * Base of the view animators. A subclass adds its animators for the target to
 * getAnimatorAgent() in prepare.
 */
public abstract class BaseViewAnimator {

    private AnimatorSet animatorSet = new AnimatorSet();

    public abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorSet;
    }
}
