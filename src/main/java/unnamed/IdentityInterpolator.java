/*
 * An easing curve that returns its input unchanged, giving linear progress: 0.25 in gives 0.25
 * out.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class IdentityInterpolator implements EasingCurve {
    public static final int stability = 0;

    @Override
    public float getInterpolation(float f2) {
        return f2;
    }
}
