/*
 * Keeps three pointer state buffers together with a counter that callers bump on each update. The
 * buffer references are final, so each getter returns the same object every time.
 */
package unnamed;

import androidx.annotation.MainThread;
import androidx.compose.runtime.internal.StabilityInferred;

/**
 * PointerStateHolder — holds pointer state buffers and an update counter.
 *
 * Main thread only.
 */
@MainThread
@StabilityInferred(parameters = 0)
public final class PointerStateHolder {
    public static final int $stable = 8;

    @NonNull2
    public final DoubleMatrix pathState = new DoubleMatrix();

    @NonNull2
    public final DoubleBuffer2 touchState = new DoubleBuffer2();

    @NonNull2
    public final DoubleBuffer2 hoverState = new DoubleBuffer2();

    public long updateCount = 0L;

    @NonNull2
    public final DoubleMatrix getPathState() {
        return pathState;
    }

    @NonNull2
    public final DoubleBuffer2 getHoverState() {
        return hoverState;
    }

    @NonNull2
    public final DoubleBuffer2 getTouchState() {
        return touchState;
    }

    /**
     * Increment the update counter.
     */
    public final void incrementUpdateCount() {
        // A plain non-atomic increment, relying on the main-thread-only use the class is annotated
        // with.
        updateCount++;
    }

    public final long getUpdateCount() {
        return updateCount;
    }
}
