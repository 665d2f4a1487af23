/*
 * Delivers a completable's end signal on the given scheduler instead of the thread that produced
 * it. Subscribing wraps the downstream observer. The wrapper reaches the downstream through
 * onSubscribe once the upstream passes the n85.i check. At completion or error it schedules itself
 * and forwards the result from run. It extends AtomicReference and hands itself downstream as the
 * disposable, so dispose and isDisposed work on that reference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableObserveOn extends q63 {
    public final l83 source;
    public final ryf scheduler;

    public CompletableObserveOn(l83 source, ryf scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public void Z0(final e83 observer) {
        // The wrapper hands the terminal signal to scheduler.scheduleDirect instead of forwarding it on
        // the calling thread.
        source.b(new ObserveOnCompletableObserver(observer, scheduler));
    }

    public static final class ObserveOnCompletableObserver extends AtomicReference<e85> implements e83, e85, Runnable {
        public static final long d = 8571289934935992137L;
        public Throwable error;
        public final e83 downstream;
        public final ryf scheduler;

        public ObserveOnCompletableObserver(e83 actual, ryf scheduler) {
            downstream = actual;
            this.scheduler = scheduler;
        }

        @Override
        public void dispose() {
            n85.a(this);
        }

        @Override
        public boolean isDisposed() {
            return n85.b(get());
        }

        @Override
        public void onComplete() {
            n85.c(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onError(Throwable e) {
            // The error is stored before scheduling so that run, on the scheduler's thread, can
            // tell it apart from a completion.
            this.error = e;
            n85.c(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onSubscribe(e85 d) {
            if (n85.i(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void run() {
            // A non-null error field means an error; it is cleared before forwarding, and null means
            // completion.
            Throwable error = this.error;
            if (error != null) {
                this.error = null;
                downstream.onError(error);
                return;
            }
            downstream.onComplete();
        }
    }
}
