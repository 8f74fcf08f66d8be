/*
 * Animation that grows a view from 45% to full size on both axes while fading it from transparent
 * to opaque, all three running together.
 */
package com.dorvitor.zipline.classes;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomInAnimator extends BaseViewAnimator {
    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1)
        );
    }
}
