/*
 * Picks reduced motion only when a context is given and its animation scale equals exactly 0; a
 * null context or any other scale gives standard motion.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

public class SystemMotionPolicy implements ControllerFactory2 {
    private static final float DISABLED_ANIMATION_SCALE_THRESHOLD = 0.0f;
    
    @Override
    public MotionMode create(@Nullable Context context) {
        if (context != null && AnimationScales.animationScale(context) == DISABLED_ANIMATION_SCALE_THRESHOLD) {
            return MotionMode.REDUCED_MOTION;
        } else {
            return MotionMode.STANDARD_MOTION;
        }
    }
}
