/*
 * A Single operator that calls a consumer with the upstream Disposable before the downstream
 * observer sees it. If the consumer throws, upstream is disposed and downstream gets an empty
 * disposable followed by the error. After that, a later success from upstream is dropped and a
 * later error goes to the global RxJavaPlugins error handler.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class SingleDoOnSubscribe2<T> extends Single<T> {

    public final Consumer<? super Disposable> onSubscribe;
    public final Single<T> source;

    public SingleDoOnSubscribe2(Single<T> source, Consumer<? super Disposable> onSubscribe) {
        this.source = source;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> s) {
        source.subscribe(new DoOnSubscribeObserver<>(s, onSubscribe));
    }

    public static final class DoOnSubscribeObserver<T> implements SingleObserver<T> {

        public final SingleObserver<? super T> actual;

        public final Consumer<? super Disposable> onSubscribeConsumer;

        /**
         * Set only when the consumer fails; afterwards onSuccess is ignored and onError goes to
         * RxJavaPlugins.
         */
        public boolean done;

        public DoOnSubscribeObserver(SingleObserver<? super T> actual, Consumer<? super Disposable> onSubscribeConsumer) {
            this.actual = actual;
            this.onSubscribeConsumer = onSubscribeConsumer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            try {
                onSubscribeConsumer.accept(d);
            } catch (Throwable ex) {
                // Fatal errors such as VirtualMachineError are rethrown here instead of being
                // delivered downstream.
                Exceptions.throwIfFatal(ex);
                done = true;
                d.dispose();
                EmptyDisposable.error(ex, actual);
                return;
            }

            // Reached only when the consumer succeeded, so downstream receives onSubscribe exactly
            // once on either path.
            actual.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            if (done) {
                return;
            }
            actual.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                RxJavaPlugins.onError(e);
                return;
            }
            actual.onError(e);
        }
    }
}
