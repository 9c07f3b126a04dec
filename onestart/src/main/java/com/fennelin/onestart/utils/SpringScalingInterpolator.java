/*
 * Maps progress t to 2^(-10t)·sin((t − factor/4)·2π/factor) + 1: sin(−π/2) gives 0 at t=0, and the
 * curve overshoots and settles towards 1, with factor setting the swing period.
 */
package com.fennelin.onestart.utils;

import android.view.animation.Interpolator;

public class SpringScalingInterpolator implements Interpolator {
    private float factor;

    public SpringScalingInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float)(Math.pow(2.0D, -10.0F * input) * Math.sin((input - this.factor / 4.0F) * 6.283185307179586D / this.factor) + 1.0D);
    }
}
