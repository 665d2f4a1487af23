/*
 * Snaps a multiplicative scale gesture to a lower limit and holds it there until the gesture has
 * moved far enough. Each update call receives the current scale and a per-step factor, and a
 * factor of 1 passes straight through. While not engaged, resolveDelta may return a factor that
 * brings the scale onto the limit and then engages. While engaged, accumulateDrag multiplies the
 * factors into a stored product and returns 1 until the product's magnitude reaches the release
 * threshold. clearState resets that product to 1 and marks the animator idle.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.functions.Function0;

@StabilityInferred(
        parameters = 0
)
public final class ReboundAnimator extends DragController {
    public static final int STABILITY_BITS = 8;

    public ReboundAnimator(@NonNull2 Function0<Float> controller, @NonNull2 Function0<Float> view, @NonNull2 Function0<Float> scaleX) {
        super(controller, view, scaleX);
    }

    @Override
    public float resolveDelta(float scaleWithController, float deltaScale) {
        if (deltaScale > 1.0F) {
            return this.snapUp(scaleWithController, deltaScale);
        }
        return this.snapDown(scaleWithController, deltaScale);
    }

    @Override
    public boolean isLessThan(float a, float b) {
        return a < b;
    }

    @Override
    public float distance(float a, float b) {
        // Ratio of the smaller value to the larger, 1 when the two are equal; for example 1.08 and
        // 1.0 give about 0.926. The snap checks compare this ratio with getSnapDistance.
        return a > b ? b / a : a / b;
    }

    @Override
    public boolean isNear(float a, float b) {
        return Math.abs(a - b) < 0.001;
    }

    @Override
    public float snapDown(float scaleWithController, float deltaScale) {
        if (this.isLessThan(this.getLowerLimit(), scaleWithController) && this.distance(scaleWithController * deltaScale, this.getLowerLimit()) <= this.getSnapDistance()) {
            this.setEngaged(true, true);
            // Returning limit divided by scale makes the next scale equal the limit: a scale of
            // 1.2 with limit 1.0 gives about 0.833, and 1.2 times 0.833 is 1.0.
            return this.getLowerLimit() / scaleWithController;
        } else {
            return deltaScale;
        }
    }

    @Override
    public float snapUp(float scaleWithController, float deltaScale) {
        if (this.isLessThan(scaleWithController, this.getLowerLimit()) && this.distance(scaleWithController * deltaScale, this.getLowerLimit()) <= this.getSnapDistance()) {
            this.setEngaged(true, true);
            return this.getLowerLimit() / scaleWithController;
        } else {
            return deltaScale;
        }
    }

    @Override
    public float accumulateDrag(float scaleWithController, float deltaScale) {
        this.setValue(this.getValue() * deltaScale);
        if (Math.abs(this.getValue()) >= this.getReleaseThreshold()) {
            this.setEngaged(false, true);
            return deltaScale;
        } else {
            return 1.0F;
        }
    }

    @Override
    public void clearState() {
        this.setIdle(true);
        this.setValue(1.0F);
    }

    @Override
    public float update(float scaleWithController, float deltaScale) {
        this.setIdle(false);
        if (deltaScale == 1.0F) {
            return 1.0F;
        }
        if (this.getEngaged()) {
            return this.accumulateDrag(scaleWithController, deltaScale);
        }
        return this.resolveDelta(scaleWithController, deltaScale);
    }
}
