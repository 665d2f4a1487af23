/*
 * Builds a pulse from two identical animators that each scale from 0 to 1 and back over 2000 ms.
 * The second starts 1000 ms later, half a cycle behind.
 */
package unnamed;

import android.animation.ValueAnimator;

public class AnimationSet extends BaseAnimationSet {

    @Override
    public void setAnimators(Animator2... animators) {
        super.setAnimators(animators);
        // Indexes the second animator, so the array must hold at least two; createAnimators
        // supplies exactly two.
        animators[1].setAnimationDelay(1000);
    }

    @Override
    public Animator2[] createAnimators() {
        return new Animator2[]{new PulseAnimator(), new PulseAnimator()};
    }

    public class PulseAnimator extends BaseAnimator {

        public PulseAnimator() {
            setAlpha(0x99);
            setScale(0);
        }

        @Override
        public ValueAnimator createAnimator() {
            // Keyframes at 0, 0.5 and 1 map to scales 0, 1 and 0, so the peak falls at 1000 ms.
            float[] fraction = new float[]{0, 0.5f, 1};
            return new AnimatorBuilder(this).scale(fraction,
                    new Float[]{0f, 1f, 0f})
                    .duration(2000)
                    .interpolate(fraction)
                    .build();
        }
    }


}
