/*
 * Wraps a Completable source so that the observer facing the subscriber is detached once the
 * sequence ends or is disposed. Every event from the source passes through
 * DetachCompletableObserver, which nulls its downstream reference, swaps the upstream for the
 * DISPOSED marker and forwards at most one terminal signal.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class CompletableDetach extends Completable {
    public final CompletableSource source;

    public CompletableDetach(CompletableSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        source.subscribe(new DetachCompletableObserver(observer));
    }

    public static final class DetachCompletableObserver implements CompletableObserver, Disposable {
        public Disposable upstream;
        public CompletableObserver downstream;

        public DetachCompletableObserver(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            // Downstream is cleared before upstream is disposed, so a terminal event that arrives
            // after dispose finds null and is not forwarded.
            downstream = null;
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            // Marking upstream disposed makes isDisposed report true once the sequence has
            // completed.
            upstream = DisposableHelper.DISPOSED;
            CompletableObserver downstream = this.downstream;
            if (downstream != null) {
                // Clearing the field before the call lets only the first terminal event through.
                this.downstream = null;
                downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            upstream = DisposableHelper.DISPOSED;
            CompletableObserver downstream = this.downstream;
            if (downstream != null) {
                this.downstream = null;
                downstream.onError(e);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a null or a second Disposable, so the downstream receives
            // onSubscribe only once.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }
    }
}
