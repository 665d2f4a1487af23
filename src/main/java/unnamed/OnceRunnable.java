/*
 * Runs the wrapped Runnable at most once across threads until reset. compareAndSet lets only the
 * first caller through, and later or concurrent calls do nothing.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class OnceRunnable implements Runnable {
    public static final int STABILITY_FLAG = 8;
    @NotNull
    public final AtomicBoolean ran = new AtomicBoolean(false);

    @NotNull
    public final Runnable delegate;

    public OnceRunnable(@NotNull Runnable r) {
        this.delegate = r;
    }

    @Override
    public void run() {
        if (this.ran.compareAndSet(false, true)) {
            this.delegate.run();
        }
    }

    public final boolean hasRun() {
        return this.ran.get();
    }

    /**
     * Re-arms the runnable; returns true only if it had run, and false if it was already armed.
     */
    public final boolean reset() {
        return this.ran.compareAndSet(true, false);
    }
}
