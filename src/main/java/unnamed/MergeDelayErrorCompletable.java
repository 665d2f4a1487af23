/*
 * Merges Completable sources while delaying errors. wip starts at sources.length + 1, and the
 * extra count belongs to the subscribing loop so the downstream cannot terminate before every
 * source has been subscribed. Each AmbObserver decrements the counter on completion or on an
 * accepted error, and whichever decrement reaches zero calls terminate on the error container.
 * Every upstream disposable and the error container share one composite, so disposing the
 * downstream handle cancels them all.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subscribes to every source and signals the observer once all of them have terminated,
 * collecting errors along the way.
 */
public final class MergeDelayErrorCompletable extends Observable2 {

    public final CompletableSource[] sources;

    public MergeDelayErrorCompletable(CompletableSource[] sources) {
        this.sources = sources;
    }

    @Override
    public void subscribeActual(final CompletableObserver s) {
        final CompositeDisposable3 set = new CompositeDisposable3();
        // Example with 3 sources: wip starts at 4; three completions bring it to 1, and the loop's
        // own final decrement reaches 0 and terminates.
        final AtomicInteger wip = new AtomicInteger(sources.length + 1);
        final CompositeDisposable2 error = new CompositeDisposable2();
        // Added before onSubscribe so that disposing the set handed downstream also disposes the
        // error container.
        set.add(new AmbDisposable(error));
        s.onSubscribe(set);

        for (CompletableSource c : sources) {
            // Once disposed the loop stops subscribing, and wip stays above zero, so no terminal
            // signal is sent.
            if (set.isDisposed()) {
                return;
            }

            // A null source is recorded as an error and gives up its slot at once, so the count
            // can still reach zero.
            if (c == null) {
                error.tryAddError(new NullPointerException("A completable source is null"));
                wip.decrementAndGet();
                continue;
            }

            // Every observer shares the same set, error container and counter.
            c.subscribe(new AmbObserver(s, set, error, wip));
        }

        if (wip.decrementAndGet() == 0) {
            error.terminate(s);
        }
    }

    /**
     * Per-source observer. It forwards each upstream disposable into the shared set and releases
     * one count of the shared counter when its source terminates.
     */
    public static final class AmbObserver implements CompletableObserver {
        public final CompletableObserver downstream;

        public final CompositeDisposable3 set;

        public final CompositeDisposable2 errors;

        public final AtomicInteger remaining;

        public AmbObserver(CompletableObserver observer, CompositeDisposable3 set, CompositeDisposable2 errors, AtomicInteger remaining) {
            this.downstream = observer;
            this.set = set;
            this.errors = errors;
            this.remaining = remaining;
        }

        public void tryComplete() {
            if (remaining.decrementAndGet() == 0) {
                errors.terminate(downstream);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Joining the shared set lets a downstream dispose cancel this source as well.
            set.add(d);
        }

        @Override
        public void onError(Throwable e) {
            // The count is released only when the error container accepts the error.
            if (errors.tryAddError(e)) {
                tryComplete();
            }
        }

        @Override
        public void onComplete() {
            tryComplete();
        }
    }

    /**
     * Disposes the shared error container when the merged subscription is disposed.
     */
    public static final class AmbDisposable implements Disposable {
        /**
         * The container shared with every AmbObserver of the same subscription.
         */
        public final CompositeDisposable2 errors;

        public AmbDisposable(CompositeDisposable2 errors) {
            this.errors = errors;
        }

        @Override
        public boolean isDisposed() {
            return errors.isDisposed();
        }

        @Override
        public void dispose() {
            errors.dispose();
        }
    }
}
