/*
 * Wraps a source Maybe, and each subscription puts a DematerializeObserver between the source and
 * the downstream. The observer hands itself downstream as the Disposable, so disposing downstream
 * reaches the source, while errors and completions from the source pass through unchanged.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.Objects;

/**
 * Maps each upstream success through the selector to a Notification and replays it as success,
 * completion or error.
 */
public final class SingleDematerialize<T, R> extends UpstreamMaybe<T, R> {

    public final ThrowingFunction<? super T, Notification<R>> selector;

    public SingleDematerialize(Maybe<T> source, ThrowingFunction<? super T, Notification<R>> selector) {
        super(source);
        this.selector = selector;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super R> s) {
        source.subscribe(new DematerializeObserver<>(s, selector));
    }

    public static final class DematerializeObserver<T, R> implements MaybeObserver<T>, Disposable {

        public final MaybeObserver<? super R> downstream;
        public final ThrowingFunction<? super T, Notification<R>> selector;

        /**
         * Set in onSubscribe; dispose and isDisposed read it, so they expect onSubscribe to have
         * run first.
         */
        public Disposable upstream;

        public DematerializeObserver(MaybeObserver<? super R> actual, ThrowingFunction<? super T, Notification<R>> selector) {
            this.downstream = actual;
            this.selector = selector;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second onSubscribe and disposes the new Disposable, so upstream
            // is set only once.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            Notification<R> notification;

            try {
                // A null Notification becomes a NullPointerException, and any selector failure
                // goes to onError in place of the Notification's signal.
                notification = Objects.requireNonNull(selector.apply(value), "The selector returned a null Notification");
            } catch (Throwable ex) {
                // Fatal errors such as VirtualMachineError are rethrown rather than delivered.
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            // Example: a selector returning Notification.createOnNext(5) gives onSuccess(5);
            // createOnComplete() gives onComplete; createOnError(e) gives onError(e).
            if (notification.isOnNext()) {
                downstream.onSuccess(notification.getValue());
            } else
            if (notification.isOnComplete()) {
                downstream.onComplete();
            } else {
                downstream.onError(notification.getError());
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
    }
}
