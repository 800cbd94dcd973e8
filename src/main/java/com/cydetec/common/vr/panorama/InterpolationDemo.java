/*
 * Maps animation progress piecewise: inputs strictly between 0 and 0.5 are divided by ten, and all
 * others are squared.
 */
package com.cydetec.common.vr.panorama;

import android.view.animation.Interpolator;

/*
 * 插值器，(0, 0.5) 区间 y=x/10，其余 y=x^2
 */
public class InterpolationDemo implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input > 0 && input < 0.5) {
            return input / 10;
        } else {
            return input * input;
        }
    }
}
