/*
 * Runs an array of completable sources one after another. The next source starts only when the
 * previous one completes, and downstream completes after the last. subscribeActual creates a
 * ConcatObserver, hands its DisposableHolder downstream, and then starts drain. The AtomicInteger
 * count keeps drain from recursing when a source completes synchronously inside subscribe. An
 * error goes straight downstream and subscribes no further sources.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class ConcatArray extends Observable2 {

    public final CompletableSource[] sources;

    public ConcatArray(CompletableSource[] sources) {
        this.sources = sources;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {

        ConcatObserver parent = new ConcatObserver(observer, sources);
        // Downstream gets the holder before any source is subscribed, so it can dispose even while
        // sources run synchronously during drain.
        observer.onSubscribe(parent.disposables);
        parent.drain();
    }

    public static final class ConcatObserver extends AtomicInteger implements CompletableObserver {
      
        public static final long serialVersionUID = -7965400327305809232L;

        public final CompletableObserver downstream;

        public final DisposableHolder disposables;

        public final CompletableSource[] sources;

        /**
         * Index of the next source to subscribe; it is only changed inside the guarded drain loop.
         */
        public int index;

        public ConcatObserver(CompletableObserver downstream, CompletableSource[] sources) {
            this.downstream = downstream;
            this.sources = sources;
            this.disposables = new DisposableHolder();
        }

        // Subscribes to the sources one after another; only one drain loop runs at a time.
        public void drain() {
            if (disposables.isDisposed()) {
                return;
            }
            // A nonzero count means a drain loop is already running further up the stack. The
            // increment makes that loop run once more instead of recursing.
            if (getAndIncrement() != 0) {
                return;
            }

            CompletableSource[] a = sources;

            do {
                if (disposables.isDisposed()) {
                    return;
                }

                int idx = index;
                index = idx + 1;
                // Running one past the last source signals completion. With an empty array, the
                // first pass sees idx 0 equal to length 0 and completes at once.
                if (idx == a.length) {
                    downstream.onComplete();
                    return;
                }

                a[idx].subscribe(this);
            } while (decrementAndGet() != 0);
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposables.attach(d);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            drain();
        }

    }
}
