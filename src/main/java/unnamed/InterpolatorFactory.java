/*
 * Static helpers that build Interpolator instances from curve control points or from a Path by way
 * of androidx PathInterpolatorCompat.
 */
package unnamed;

import android.graphics.Path;
import android.view.animation.Interpolator;

public class InterpolatorFactory {
    /**
     * Each factory forwards its arguments unchanged and in order to the matching PathInterpolatorCompat
     * method.
     */
    public static Interpolator createInterpolator(float ease, float duration) {
        // The two values become the x and y of the single control point of a quadratic curve.
        return androidx.core.view.animation.PathInterpolatorCompat.create(ease, duration);
    }

    /**
     * The four values are the two control points of a cubic curve, in x1, y1, x2, y2 order.
     */
    public static Interpolator create(float ease, float duration, float ease2, float duration2) {
        return androidx.core.view.animation.PathInterpolatorCompat.create(ease, duration, ease2, duration2);
    }

    public static Interpolator createPathInterpolator(Path interpolatorPath) {
        return androidx.core.view.animation.PathInterpolatorCompat.create(interpolatorPath);
    }
}
