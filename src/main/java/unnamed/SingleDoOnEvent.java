/*
 * Runs a BiConsumer once a Maybe source terminates and before the terminal signal is forwarded.
 * Success passes (value, null), an error passes (null, error), and completion passes (null, null).
 * The inner observer stands between upstream and downstream and serves as the downstream's
 * Disposable. If the callback throws on success or completion, downstream gets that exception
 * instead. If it throws on an error, both exceptions are combined.
 */
package unnamed;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.exceptions.CompositeException;

public final class SingleDoOnEvent<T> extends UpstreamMaybe<T, T> {
    public final BiConsumer<? super T, ? super Throwable> onEvent;

    public static final class DoOnEventObserver<T> implements MaybeObserver<T>, Disposable {
        public final MaybeObserver<? super T> downstream;
        public final BiConsumer<? super T, ? super Throwable> onEvent;
        public Disposable upstream;

        public DoOnEventObserver(MaybeObserver<? super T> actual, BiConsumer<? super T, ? super Throwable> onEvent) {
            this.downstream = actual;
            this.onEvent = onEvent;
        }

        /**
         * Marks the upstream as DISPOSED after disposing it, which matches the state that every
         * terminal path sets.
         */
        @Override
        public void dispose() {
            this.upstream.dispose();
            this.upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            // The upstream is marked DISPOSED before the callback runs, so isDisposed already
            // returns true from inside onEvent.
            this.upstream = DisposableHelper.DISPOSED;
            try {
                this.onEvent.accept(null, null);
            } catch (Throwable e) {
                // A fatal throwable from the callback propagates. Any other throwable replaces
                // completion with onError, so downstream never sees both signals.
                Exceptions.throwIfFatal(e);
                this.downstream.onError(e);
                return;
            }
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            this.upstream = DisposableHelper.DISPOSED;
            try {
                this.onEvent.accept(null, e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // If the callback throws on an IOException with an IllegalStateException,
                // downstream receives a CompositeException holding both, in that order.
                e = new CompositeException(e, ex);
            }
            this.downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable. A second onSubscribe is refused and
            // downstream's onSubscribe is not called again.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            this.upstream = DisposableHelper.DISPOSED;
            try {
                // The value is forwarded only after the callback returns normally. If the callback
                // throws, downstream gets onError and not onSuccess.
                this.onEvent.accept(value, null);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                this.downstream.onError(e);
                return;
            }
            this.downstream.onSuccess(value);
        }
    }

    public SingleDoOnEvent(MaybeSource<T> source, BiConsumer<? super T, ? super Throwable> onEvent) {
        super(source);
        this.onEvent = onEvent;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        this.source.subscribe(new DoOnEventObserver<>(observer, this.onEvent));
    }
}
