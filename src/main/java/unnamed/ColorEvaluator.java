package unnamed;

import android.animation.ArgbEvaluator;

/** Colour blending for the pager titles: the ARGB colour a fraction of the way from start to end. */
public final class ColorEvaluator {
    private ColorEvaluator() {
    }

    public static int evaluate(float fraction, int startValue, int endValue) {
        return (Integer) ArgbEvaluator.getInstance().evaluate(fraction, startValue, endValue);
    }
}
