package unnamed;

import io.reactivex.rxjava3.exceptions.Exceptions;
import org.jetbrains.annotations.NotNull;

public final class AutoCloseableDisposable extends AtomicReferenceDisposable<AutoCloseable> {
    public static final long SERIAL_VERSION_ID = -6646144244598696847L;

    public AutoCloseableDisposable(AutoCloseable value) {
        super(value);
    }

    /**
     * Closes the held value on dispose. Any Throwable from closing is rethrown through
     * Exceptions.propagate, not swallowed.
     */
    @Override
    public void onDisposed(@NotNull AutoCloseable value) {
        try {
            CloseQuietly.close(value);
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        }
    }

    @Override
    public String toString() {
        return "AutoCloseableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
