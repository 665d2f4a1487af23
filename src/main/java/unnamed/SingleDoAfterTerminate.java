/*
 * Wraps a Single so that a ThrowingRunnable runs after the downstream observer has received either
 * the success value or the error. subscribeActual wraps each observer in DoAfterTerminateObserver,
 * which forwards events and disposal and then runs the action. Disposal alone does not run the
 * action, since only onSuccess and onError call it.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class SingleDoAfterTerminate<T> extends Single<T> {
    public final Single<T> source;
    public final ThrowingRunnable onAfterTerminate;

    public SingleDoAfterTerminate(Single<T> source, ThrowingRunnable onAfterTerminate) {
        this.source = source;
        this.onAfterTerminate = onAfterTerminate;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> s) {
        this.source.subscribe(new DoAfterTerminateObserver<>(s, this.onAfterTerminate));
    }

    public static final class DoAfterTerminateObserver<T> implements SingleObserver<T>, Disposable {
        public final SingleObserver<? super T> downstream;
        public final ThrowingRunnable onAfterTerminate;
        public Disposable upstream;

        public DoAfterTerminateObserver(SingleObserver<? super T> downstream, ThrowingRunnable onAfterTerminate) {
            this.downstream = downstream;
            this.onAfterTerminate = onAfterTerminate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // A second upstream Disposable is rejected. The downstream receives this wrapper, so
            // its dispose reaches the source.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }

        }

        @Override
        public void onSuccess(T t) {
            // Downstream first, action second, so the observer has already terminated when the
            // action runs.
            this.downstream.onSuccess(t);
            this.runAfterTerminate();
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
            this.runAfterTerminate();
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        private void runAfterTerminate() {
            try {
                this.onAfterTerminate.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }

        }
    }
}
