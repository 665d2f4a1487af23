/*
 * Builds a twelve-dot loading animation where every dot plays the same alpha keyframes, offset in
 * time by its index.
 */
package unnamed;

import android.animation.ValueAnimator;

public class DotLoader extends AnimatorSpecGroup {
    @Override
    public AnimatorSpec[] createChildren() {
        DotDrawable[] drawables = new DotDrawable[12];
        // Delays step by 100 ms, so dot 11 starts 1100 ms late, still inside one 1200 ms cycle.
        for (int i = 0; i < 12; i++) {
            drawables[i] = new DotDrawable();
            drawables[i].setAnimationDelay(i * 100);
        }
        return drawables;
    }

    public class DotDrawable extends BaseAnimator {
        public DotDrawable() {
            setAlpha(0);
        }

        @Override
        public ValueAnimator createAnimator() {
            // Alpha stays 0 until 0.39, jumps to 255 by 0.4 (468 to 480 ms), then fades back to 0.
            final float[] fractions = new float[]{0f, 0.39f, 0.4f, 1f};
            return new KeyframeBuilder(this).alpha(fractions,
                            0, 0, 255, 0)
                    .duration(1200)
                    .interpolator(fractions)
                    .build();
        }
    }
}
