/*
 * Forwards a SingleSource's signals unchanged to each observer through SingleWrapperObserver,
 * which acts as the downstream's Disposable. dispose and isDisposed pass straight to the upstream.
 * No terminal state is kept here, so any duplicate or late signals reach the downstream just as
 * the source sends them.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

/**
 * Wraps a {@link SingleSource} and only exposes the {@code Single} API so that
 * the wrapped source's identity is not leaked.
 *
 * @param <T> the value type of the sequence
 */
public final class SingleWrapper<T> extends Single<T> {

    public final SingleSource<? extends T> source;

    public SingleWrapper(SingleSource<? extends T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new SingleWrapperObserver<T>(observer));
    }

    public static final class SingleWrapperObserver<T> implements SingleObserver<T>, Disposable {

        public final SingleObserver<? super T> downstream;

        public Disposable upstream;

        public SingleWrapperObserver(SingleObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate keeps the first upstream and disposes any later one, so the downstream's
            // onSubscribe runs at most once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void dispose() {
            // Relies on onSubscribe having already set upstream.
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
