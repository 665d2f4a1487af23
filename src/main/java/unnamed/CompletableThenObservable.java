/*
 * Runs a Completable first and, once it completes, subscribes the same observer to a second
 * ObservableSource whose items, error and completion go downstream. One ThenObserver acts as the
 * CompletableObserver, the Observer of the second source and the Disposable handed downstream. It
 * holds the current upstream Disposable in its own AtomicReference. An error from the Completable
 * ends the sequence, and the second source is not subscribed.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableThenObservable<R> extends Observable<R> {

    public final CompletableSource source;

    public final ObservableSource<? extends R> other;

    public CompletableThenObservable(CompletableSource source, ObservableSource<? extends R> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(Observer<? super R> observer) {
        ThenObserver<R> parent = new ThenObserver<R>(observer, other);
        // The downstream gets its Disposable before the Completable is subscribed, so it can
        // dispose early.
        observer.onSubscribe(parent);
        source.subscribe(parent);
    }

    public static final class ThenObserver<R>
            extends AtomicReference<Disposable>
            implements Observer<R>, CompletableObserver, Disposable {

        public static final long serialVersionUID = -8948264376121066672L;

        public final Observer<? super R> downstream;

        public ObservableSource<? extends R> other;

        public ThenObserver(Observer<? super R> observer, ObservableSource<? extends R> other) {
            this.other = other;
            this.downstream = observer;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onNext(R t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (other == null) {
                downstream.onComplete();
            } else {
                ObservableSource<? extends R> os = other;
                // Clearing other before subscribing makes the second source's own onComplete take
                // the first branch and finish downstream instead of subscribing again.
                other = null;
                os.subscribe(this);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            // DisposableHelper.set swaps in the new upstream and disposes the previous one, so
            // dispose reaches whichever source is active.
            DisposableHelper.set(this, d);
        }
    }
}
