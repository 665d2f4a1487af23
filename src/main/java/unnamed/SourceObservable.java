/*
 * Adapts a Completable source into an Observable that emits no items and forwards only completion
 * or an error. Each observer gets a SourceObserver, which is subscribed to the upstream and handed
 * to the observer as its disposable, and source() exposes the upstream.
 */
package unnamed;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.fuseable.AbstractEmptyQueueFuseable;
import io.reactivex.rxjava3.internal.fuseable.HasUpstreamCompletableSource;

public final class SourceObservable<T> extends Observable<T> implements HasUpstreamCompletableSource {
    public final CompletableSource upstream;

    public SourceObservable(CompletableSource upstream) {
        this.upstream = upstream;
    }

    @Override
    public CompletableSource source() {
        return this.upstream;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        this.upstream.subscribe(new SourceObserver<>(observer));
    }

    /**
     * Extends an always-empty fusion queue, so a fusing consumer polls nothing and only waits for
     * the terminal signal.
     */
    public static final class SourceObserver<T> extends AbstractEmptyQueueFuseable<T> implements CompletableObserver {
        public final Observer<? super T> downstream;
        public Disposable upstreamDisposable;

        public SourceObserver(Observer<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second upstream disposable, so the observer sees onSubscribe only
            // once.
            if (DisposableHelper.validate(this.upstreamDisposable, d)) {
                this.upstreamDisposable = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onComplete() {
            // Marking the upstream DISPOSED before signalling makes isDisposed report true once
            // the stream has ended.
            this.upstreamDisposable = DisposableHelper.DISPOSED;
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            this.upstreamDisposable = DisposableHelper.DISPOSED;
            this.downstream.onError(t);
        }

        @Override
        public boolean isDisposed() {
            return this.upstreamDisposable.isDisposed();
        }

        @Override
        public void dispose() {
            this.upstreamDisposable.dispose();
            // Swapping in DISPOSED afterwards makes later dispose calls land on a no-op.
            this.upstreamDisposable = DisposableHelper.DISPOSED;
        }
    }
}
