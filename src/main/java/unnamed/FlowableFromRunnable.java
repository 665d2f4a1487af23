/*
 * Runs the runnable once per subscriber and then completes without emitting any item. A thrown
 * exception becomes onError, or goes to the global handler if the subscriber has already
 * cancelled. The disposed checks let a cancel during onSubscribe or during the run stop later
 * signals.
 */
package unnamed;

public final class FlowableFromRunnable<T> extends Flowable<T> implements ThrowingSupplier<T> {
    public final Runnable action;

    public FlowableFromRunnable(Runnable action) {
        this.action = action;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        CancellableDisposable d = new CancellableDisposable();
        s.onSubscribe(d);
        if (d.isDisposed()) {
            return;
        }
        try {
            this.action.run();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            if (!d.isDisposed()) {
                s.onError(ex);
            } else {
                RxJavaPlugins.onError(ex);
            }
            return;
        }
        if (d.isDisposed()) {
            return;
        }
        s.onComplete();
    }

    @Override
    public T get() throws Throwable {
        this.action.run();
        return null;
    }
}
