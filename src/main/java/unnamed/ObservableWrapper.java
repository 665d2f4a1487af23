/*
 * Completable that subscribes to another CompletableSource and passes its completion or error
 * unchanged to the observer. ObserverWrapper sits between the two and is the Disposable the
 * observer receives, so disposal requested downstream reaches the source.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class ObservableWrapper extends Completable {

    public final CompletableSource source;

    public ObservableWrapper(CompletableSource source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(CompletableObserver s) {
        source.subscribe(new ObserverWrapper(s));
    }

    public static final class ObserverWrapper implements CompletableObserver, Disposable {

        public final CompletableObserver downstream;
        public Disposable upstream;

        public ObserverWrapper(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable s) {
            // validate accepts only the first Disposable; a second one is rejected, so
            // downstream.onSubscribe runs once.
            if (DisposableHelper.validate(upstream, s)) {
                upstream = s;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void dispose() {
            upstream.dispose();
            // Replacing upstream with the DISPOSED marker after disposing keeps isDisposed
            // reporting true from then on.
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            // Before onSubscribe has run, upstream is still null.
            return upstream.isDisposed();
        }
    }
}
