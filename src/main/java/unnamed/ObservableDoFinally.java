/*
 * Wraps a Single so that a ThrowingRunnable runs once, after the subscriber receives success or
 * error, or when it disposes. subscribeActual puts a DoFinallyObserver between source and
 * subscriber. That observer forwards every signal and then calls runFinally, whose atomic flag
 * lets only the first of these paths run the action.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

public final class ObservableDoFinally<T> extends Single<T> {
    public final ThrowingRunnable onFinally;
    public final Single<T> source;

    public ObservableDoFinally(Single<T> source, ThrowingRunnable onFinally) {
        this.source = source;
        this.onFinally = onFinally;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> singleObserver) {
        // A new observer per subscribe gives each subscriber its own once flag.
        this.source.subscribe(new DoFinallyObserver<>(singleObserver, this.onFinally));
    }

    /**
     * The inherited int is the once flag: 0 until runFinally has run the action, then 1.
     */
    public static final class DoFinallyObserver<T> extends AtomicInteger implements SingleObserver<T>, Disposable {
        public static final long serialVersionUID = 4109457741734051389L;
        public final SingleObserver<? super T> downstream;
        public final ThrowingRunnable onFinally;
        public Disposable upstream;

        public DoFinallyObserver(SingleObserver<? super T> singleObserver, ThrowingRunnable onFinally) {
            this.downstream = singleObserver;
            this.onFinally = onFinally;
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
            runFinally();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onError(Throwable th) {
            // The downstream sees the error before the action runs, and success uses the same
            // order.
            this.downstream.onError(th);
            runFinally();
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // validate refuses a second upstream, so upstream is assigned only once.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                // Passing this, not the upstream, routes the subscriber's dispose through
                // runFinally.
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T t) {
            this.downstream.onSuccess(t);
            runFinally();
        }

        // Runs the finally action at most once.
        public void runFinally() {
            // After onSuccess runs the action, a later dispose finds 1 here and skips it.
            if (compareAndSet(0, 1)) {
                try {
                    this.onFinally.run();
                } catch (Throwable e) {
                    // Fatal errors are rethrown. Others go to RxJavaPlugins.onError because the
                    // downstream has already been signalled.
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                }
            }
        }
    }
}
