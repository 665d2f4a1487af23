/*
 * Returns twelve PulseAnimator instances from W, passing each index times 100 to x, so the values
 * run 0, 100, ... 1100. Each PulseAnimator calls J with 0 when constructed. Its u builds a
 * ValueAnimator through wlh from fractions 0, 0.5, 1, values 0, 1, 0, and 1200.
 */
package unnamed;

import android.animation.ValueAnimator;

public class StaggeredAnimations extends fm2 {
    @Override
    public vlh[] W() {
        PulseAnimator[] pulseAnimatorArray = new PulseAnimator[12];
        int n = 0;
        while (n < 12) {
            pulseAnimatorArray[n] = new PulseAnimator();
            pulseAnimatorArray[n].x(n * 100);
            ++n;
        }
        return pulseAnimatorArray;
    }

    public class PulseAnimator extends wm2 {

        public PulseAnimator() {
            this.J(0.0f);
        }

        @Override
        public ValueAnimator u() {
            float[] fArray = new float[] {0.0f, 0.5f, 1.0f};
            Float[] fArray2 = new Float[3];
            fArray2[0] = Float.valueOf(0.0f);
            fArray2[1] = Float.valueOf(1.0f);
            fArray2[2] = Float.valueOf(0.0f);
            return new wlh(this).m(fArray, fArray2).c(1200L).d(fArray).b();
        }
    }

}
