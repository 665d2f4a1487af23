package unnamed;

public final class AutoCloseableDisposable extends AtomicReferenceDisposable<AutoCloseable> {
    public static final long SERIAL_VERSION_ID = -6646144244598696847L;

    public AutoCloseableDisposable(AutoCloseable value) {
        super(value);
    }

    /**
     * Closes the held value on dispose. Any Throwable from closing is rethrown through
     * ExceptionHelper3.propagate, not swallowed.
     */
    @Override
    public void onDisposed(@NonNullValue AutoCloseable value) {
        try {
            CloseQuietly.close(value);
        } catch (Throwable t) {
            throw ExceptionHelper3.propagate(t);
        }
    }

    @Override
    public String toString() {
        return "AutoCloseableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
