/*
 * Wraps a Single so that an action runs once when its subscriber disposes it. Subscribing hands
 * the source a DisposingObserver. That observer passes success and error straight down and gives
 * the downstream itself as the Disposable, so a downstream dispose runs the action and then
 * disposes upstream.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public final class DisposingObservable<T> extends Single<T> {
    public final Single<T> source;
    public final Action onDispose;

    public DisposingObservable(Single<T> source, Action onDispose) {
        this.source = source;
        this.onDispose = onDispose;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new DisposingObserver<>(observer, onDispose));
    }

    /**
     * The observer is its own AtomicReference holding the pending action; null means dispose has
     * already run.
     */
    public static final class DisposingObserver<T> extends AtomicReference<Action> implements
            SingleObserver<T>, Disposable {

        public static final long serialVersionUID = -8583764624474935784L;

        public final SingleObserver<? super T> downstream;

        public Disposable upstream;

        public DisposingObserver(SingleObserver<? super T> actual, Action onFinally) {
            this.downstream = actual;
            lazySet(onFinally);
        }

        @Override
        public void dispose() {
            // shared between threads
            Action action = getAndSet(null);
            if (action != null) {
                try {
                    action.run();
                } catch (Throwable ex) {
                    // Fatal errors such as VirtualMachineError are rethrown; any other error goes
                    // to the global RxJavaPlugins handler, and disposal goes on.
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }

                // Upstream is disposed after the action has run, and only by the call that took
                // it.
                upstream.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            // Reports the upstream's state, not whether the action has run.
            return upstream.isDisposed();
        }

        @Override
        public void onError(Throwable e) {
            // Errors and success pass straight through; neither runs the action.
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable; a second one is disposed and reported as
            // a protocol error, so upstream is set once.
            if (DisposableHelper.validate(upstream, d)) {
                this.upstream = d;

                // The downstream gets this wrapper, not the raw upstream, so its dispose goes
                // through the action.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }
    }
}
