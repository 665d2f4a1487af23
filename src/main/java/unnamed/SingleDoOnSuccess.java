/*
 * A Maybe operator that forwards every signal unchanged and, after downstream has handled
 * onSuccess, passes the same value to a consumer. The observer is also the Disposable handed
 * downstream, delegating dispose and isDisposed to the upstream it received.
 */
package unnamed;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class SingleDoOnSuccess<T> extends UpstreamMaybe<T, T> {
    public final Consumer<? super T> onAfterSuccess;

    public SingleDoOnSuccess(MaybeSource<T> source, Consumer<? super T> onAfterSuccess) {
        super(source);
        this.onAfterSuccess = onAfterSuccess;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        this.source.subscribe(new DoOnSuccessObserver<T>(observer, this.onAfterSuccess));
    }

    public static final class DoOnSuccessObserver<T> implements MaybeObserver<T>, Disposable {
        public Disposable upstream;
        public final MaybeObserver<? super T> downstream;
        public final Consumer<? super T> onAfterSuccess;

        public DoOnSuccessObserver(MaybeObserver<? super T> actual, Consumer<? super T> onAfterSuccess) {
            this.downstream = actual;
            this.onAfterSuccess = onAfterSuccess;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe by disposing the new Disposable and reporting
            // the violation, so upstream is set only once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // Downstream runs first, so the consumer sees the value only after delivery. A
            // consumer failure cannot reach downstream, which has already terminated, so it goes
            // to the global error handler; throwIfFatal rethrows fatal errors instead.
            this.downstream.onSuccess(value);
            try {
                this.onAfterSuccess.accept(value);
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                RxJavaPlugins.onError(throwable);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Errors and empty completion pass through without calling the consumer.
            this.downstream.onError(e);
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void dispose() {
            // Requires onSubscribe to have run first, because upstream is null until then.
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }
    }
}
