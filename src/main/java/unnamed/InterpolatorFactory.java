package unnamed;

import android.graphics.Path;
import android.view.animation.Interpolator;

public class InterpolatorFactory {
    /**
     * Each factory forwards its arguments unchanged and in order to the matching InterpolatorImpl
     * method.
     */
    public static Interpolator createInterpolator(float ease, float duration) {
        return InterpolatorImpl.createQuadraticBezierInterpolator(ease, duration);
    }

    public static Interpolator createCubicBezierInterpolator(float ease, float duration, float ease2, float duration2) {
        return InterpolatorImpl.createCubicBezierInterpolator(ease, duration, ease2, duration2);
    }

    public static Interpolator createPathInterpolator(Path interpolatorPath) {
        return InterpolatorImpl.createPathInterpolator(interpolatorPath);
    }
}
