package unnamed;

public final class FailedObservable extends Observable2 {
    public final Throwable error;
    public FailedObservable(Throwable th)
    {
        this.error = th;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        // Each subscriber is handed the same stored error.
        CompletableErrors.error(this.error, observer);
    }
}
