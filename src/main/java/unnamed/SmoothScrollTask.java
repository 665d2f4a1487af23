/*
 * Timer task that eases a wheel picker to a stop. Each run moves the picker by a tenth of the
 * remaining distance, then posts message 1000 through ScrollTimers for the next move. The first
 * run takes initialSteps as the distance, and later runs use whatever is left. When the distance
 * shrinks to one step, or a non-looping list reaches its first or last item, the task cancels the
 * scroll and posts message 3000 instead.
 */
package unnamed;

import android.os.Handler;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.TimerTask;

@StabilityInferred(parameters = 0)
public final class SmoothScrollTask extends TimerTask {
    public static final int STABILITY = 0x00000008;

    @NonNull
    public final WheelPickerView picker;
    public final int initialSteps;
    public int remainingSteps;
    public int stepSize;

    public SmoothScrollTask(
            @NonNull WheelPickerView picker,
            int initialSteps
    ) {
        super();
        this.picker = picker;
        this.initialSteps = initialSteps;
        // MAX_VALUE marks that run has not yet taken initialSteps as its distance.
        this.remainingSteps = Integer.MAX_VALUE;
        this.stepSize = 0;
    }

    @Override
    public final void run() {
        int steps = this.remainingSteps == Integer.MAX_VALUE
                ? this.initialSteps
                : this.remainingSteps;
        this.remainingSteps = steps;

        // slow-down step
        this.stepSize = (int) ((float) steps * 0.1F);
        if (this.stepSize == 0) {
            this.stepSize = steps < 0 ? -1 : 1;
        }

        int remainingMagnitude = Math.abs(steps);
        // Stops once at most one step remains, e.g. 50 shrinks through 45, 41, 37 and so on down
        // to 1. This check runs before any move, so that last step is not applied.
        if (remainingMagnitude <= 1) {
            this.picker.cancelScroll();
            ScrollTimers.INSTANCE.sendMessage(this.picker, 3000);
            return;
        }

        // advance one “slow” step
        this.picker.setTotalScrollY(this.picker.getTotalScrollY() + this.stepSize);

        if (!this.picker.isLoopEnabled()) {
            float itemHeight = (float) this.picker.getItemHeight();
            // Bounds in pixels relative to the initial item. With itemHeight 40, initPosition 2
            // and 10 items, minY is -80 and maxY is 280.
            float minY = (float) (-this.picker.getInitPosition()) * itemHeight;
            float maxY =
                    (float) ((this.picker.getItemsCount() - 1) - this.picker.getInitPosition())
                            * itemHeight;
            float curY = (float) this.picker.getTotalScrollY();

            // Both ends are inclusive, so landing exactly on a bound also undoes the step and
            // stops.
            if (curY <= minY || curY >= maxY) {
                // hit the list bounds: step back and stop
                this.picker.setTotalScrollY(this.picker.getTotalScrollY() - this.stepSize);
                this.picker.cancelScroll();
                Handler handler = this.picker.getHandler();
                handler.sendEmptyMessage(3000);
                return;
            }
        }

        // schedule the next move
        ScrollTimers.INSTANCE.sendMessage(this.picker, 1000);

        // consume one step from the allowance
        this.remainingSteps -= this.stepSize;
    }
}
