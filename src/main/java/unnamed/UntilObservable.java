/*
 * Delays a Single until another SingleSource succeeds. Subscribing subscribes only to other, whose
 * success value is discarded before source is subscribed with the same downstream. An error from
 * other goes straight to downstream, and source is then never subscribed. The observer doubles as
 * the disposable reference, so disposing it cuts whichever of the two subscriptions is current.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ResumeSingleObserver;

import java.util.concurrent.atomic.AtomicReference;

public final class UntilObservable<T, U> extends Single<T> {

    public final SingleSource<T> source;

    public final SingleSource<U> other;

    /**
     * Waits for the other source to succeed before subscribing to the main source.
     */
    public static final class UntilObserver<T, U> extends AtomicReference<Disposable> implements SingleObserver<U>, Disposable {
        public static final long serialVersionUID = -8565274649390031272L;
        public final SingleObserver<? super T> downstream;
        public final SingleSource<T> source;

        public UntilObserver(SingleObserver<? super T> actual, SingleSource<T> source) {
            this.downstream = actual;
            this.source = source;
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
        public void onError(Throwable th) {
            this.downstream.onError(th);
        }

        @Override
        public void onSubscribe(Disposable handle) {
            // setOnce accepts only the first handle, so downstream.onSubscribe runs once; any
            // later handle is disposed.
            if (DisposableHelper.setOnce(this, handle)) {
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(U u) {
            // ResumeSingleObserver swaps the source's disposable into this reference and forwards
            // success or error to downstream.
            this.source.subscribe(new ResumeSingleObserver<>(this, this.downstream));
        }
    }

    public UntilObservable(SingleSource<T> source, SingleSource<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        this.other.subscribe(new UntilObserver<>(observer, this.source));
    }
}
