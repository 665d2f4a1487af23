/*
 * Wraps a Single so that each subscription runs the onSubscribe consumer when the upstream
 * Disposable arrives and runs the onDispose action when the downstream disposes.
 * DoOnSubscribeObserver sits between upstream and downstream. Its upstream field doubles as the
 * terminal flag: it is set to DISPOSED on success, error or dispose, so at most one terminal
 * signal reaches the downstream.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Calls a callback when the upstream calls
 * onSubscribe and another one when the observer is disposed.
 *
 * @param <T> the value type
 */
public final class SingleDoOnSubscribeDispose<T> extends Single<T> {

    public final Single<T> upstream;

    public final Consumer<? super Disposable> onSubscribe;
    public final Action onDispose;

    public SingleDoOnSubscribeDispose(Single<T> source,
                                      Consumer<? super Disposable> onSubscribe, Action onDispose) {
        this.upstream = source;
        this.onSubscribe = onSubscribe;
        this.onDispose = onDispose;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> t) {
        upstream.subscribe(new DoOnSubscribeObserver<>(t, onSubscribe, onDispose));
    }

    public static final class DoOnSubscribeObserver<T> implements SingleObserver<T>, Disposable {

        public final SingleObserver<? super T> downstream;

        public final Consumer<? super Disposable> onSubscribe;

        public final Action onDispose;

        public Disposable upstream;

        public DoOnSubscribeObserver(SingleObserver<? super T> actual,
                                     Consumer<? super Disposable> onSubscribe,
                                     Action onDispose) {
            this.downstream = actual;
            this.onSubscribe = onSubscribe;
            this.onDispose = onDispose;
        }

        @Override
        public void dispose() {
            // A failing onDispose action is reported to RxJavaPlugins and does not stop the
            // upstream from being disposed.
            try {
                onDispose.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // An error that arrives after termination or disposal can no longer go downstream, so
            // it is routed to the global RxJavaPlugins handler rather than dropped.
            Disposable d = upstream;
            if (d != DisposableHelper.DISPOSED) {
                upstream = DisposableHelper.DISPOSED;
                downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            boolean b;
            // If the consumer throws, the upstream is disposed and marked DISPOSED, and the
            // downstream receives an EmptyDisposable followed by the error, so it still sees
            // onSubscribe before onError.
            try {
                onSubscribe.accept(d);
                b = true;
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                d.dispose();
                b = false;
                upstream = DisposableHelper.DISPOSED;
                EmptyDisposable.error(ex, downstream);
            }
            if (b) {
                // validate rejects a second onSubscribe once upstream is set and disposes the
                // extra Disposable.
                if (DisposableHelper.validate(upstream, d)) {
                    upstream = d;

                    downstream.onSubscribe(this);
                }
            }
        }

        @Override
        public void onSuccess(@NonNull T value) {
            // A success that arrives after disposal is dropped silently, unlike an error.
            Disposable d = upstream;
            if (d != DisposableHelper.DISPOSED) {
                upstream = DisposableHelper.DISPOSED;
                downstream.onSuccess(value);
            }
        }
    }
}
