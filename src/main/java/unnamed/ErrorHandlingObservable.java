/*
 * Wraps a Single so that a side-effect consumer sees every error before the subscriber does. Each
 * subscription wraps the downstream observer in an inner observer. That observer forwards
 * subscription and success unchanged and routes errors through the consumer first.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.exceptions.CompositeException;

public final class ErrorHandlingObservable<T> extends Single<T> {
    public final Single<T> source;
    public final Consumer<? super Throwable> onError;

    public ErrorHandlingObservable(Single<T> upstream, Consumer<? super Throwable> consumer) {
        this.source = upstream;
        this.onError = consumer;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        this.source.subscribe(new ErrorHandlingObserver(observer));
    }

    public final class ErrorHandlingObserver implements SingleObserver<T> {
        public final SingleObserver<? super T> downstream;

        public ErrorHandlingObserver(SingleObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onError(Throwable e) {
            Throwable throwable = e;
            // If the consumer itself throws, fatal errors propagate at once; otherwise the
            // original error and the consumer's error are combined into a CompositeException, so
            // neither is lost and downstream still gets a single onError.
            try {
                ErrorHandlingObservable.this.onError.accept(throwable);
            } catch (Throwable e2) {
                Exceptions.throwIfFatal(e2);
                throwable = new CompositeException(new Throwable[]{e, e2});
            }
            this.downstream.onError(throwable);
        }

        @Override
        public void onSubscribe(Disposable d) {
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T t) {
            this.downstream.onSuccess(t);
        }
    }
}
