/*
 * Drives one cycle of a horizontal wobble on a view and then schedules the next. run animates
 * translationX toward minus offset times the view width over a quarter of duration. triangleWave
 * shapes the motion so the view swings out and back twice. When the cycle ends, scheduleNext posts
 * the runnable again if the view is visible; otherwise it resets the view through ShakeAnimator,
 * which stops the loop.
 */
package unnamed;

import android.view.View;

public final class SlideRunnable implements Runnable {
    public final View view;
    public final float offset;
    public final long duration;
    public final boolean repeat;

    public SlideRunnable(View view, float offset, long duration, boolean repeat) {
        this.view = view;
        this.offset = offset;
        this.duration = duration;
        this.repeat = repeat;
    }

    // Triangle wave: 0 -> 1 -> 0 -> -1 -> 0 every half unit of input.
    public static float triangleWave(float progress) {
        // p=0.125 gives 1.0, quadrant 1, fract 0, output 1, the full shift. p=0.3 gives 2.4,
        // quadrant 2, output -0.4.
        float shifted = progress * 8.0f;
        int floor = (int) ((float) Math.floor(shifted));
        float fract = shifted - floor;
        int quadrant = floor % 4;
        if (quadrant != 0) {
            if (quadrant != 1) {
                return quadrant != 2 ? quadrant != 3 ? fract : fract - 1.0F : -fract;
            } else {
                return 1.0F - fract;
            }
        } else {
            return fract;
        }
    }

    public static void scheduleNext(View view, boolean repeat, SlideRunnable runnable, long duration) {
        if (view.getVisibility() == View.VISIBLE) {
            if (repeat) {
                // With a duration of 1500, each slide takes 375 ms and the next one starts 1125 ms
                // after it ends.
                view.postOnAnimationDelayed(runnable, duration * 6 / 8);
            } else {
                view.postOnAnimation(runnable);
            }
        } else {
            ShakeAnimator.INSTANCE.resetTranslation(view);
        }
    }

    @Override
    public void run() {
        float delta;
        delta = this.offset * this.view.getWidth();
        this.view.animate().translationX(-delta).setInterpolator(SlideRunnable::triangleWave).setDuration(this.duration * 2 / 8).withEndAction(() -> scheduleNext(view, this.repeat, this, this.duration)).start();
    }
}
