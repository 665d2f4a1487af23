/*
 * Subscribes to the main source and, if it fails, asks nextFunction for a fallback SingleSource,
 * subscribes to it and passes the fallback's outcome to the same downstream. ResumeNextObserver
 * keeps the current upstream Disposable in its AtomicReference, so a single dispose call cancels
 * whichever source is active.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ResumeSingleObserver;
import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Resumes with another {@link SingleSource} if the main source signals an error.
 *
 * @param <T> the value type
 */
public final class SingleResumeNext<T> extends Single<T> {

    public final SingleSource<? extends T> source;

    public final Function<? super Throwable, ? extends SingleSource<? extends T>> nextFunction;

    public SingleResumeNext(SingleSource<? extends T> source,
                            Function<? super Throwable, ? extends SingleSource<? extends T>> nextFunction) {
        this.source = source;
        this.nextFunction = nextFunction;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new ResumeNextObserver<>(observer, nextFunction));
    }

    public static final class ResumeNextObserver<T> extends AtomicReference<Disposable>
            implements SingleObserver<T>, Disposable {

        public static final long serialVersionUID = -5314538511045349925L;

        public final SingleObserver<? super T> downstream;

        public final Function<? super Throwable, ? extends SingleSource<? extends T>> nextFunction;

        public ResumeNextObserver(SingleObserver<? super T> actual,
                                  Function<? super Throwable, ? extends SingleSource<? extends T>> nextFunction) {
            this.downstream = actual;
            this.nextFunction = nextFunction;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce allows only one upstream; a second one is disposed and reported, so the
            // downstream sees onSubscribe only once.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            SingleSource<? extends T> source;
            try {
                // If nextFunction throws or returns null, the sequence ends with a
                // CompositeException holding both the original error and the new one;
                // requireNonNull turns a null result into a NullPointerException that takes this
                // path.
                source = Objects.requireNonNull(nextFunction.apply(e), "The nextFunction returned a null SingleSource.");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(new CompositeException(e, ex));
                return;
            }

            // Passing this lets the fallback's Disposable replace the finished one, so dispose
            // still reaches it. The fallback's success or error goes straight to downstream, and
            // an error from the fallback is not resumed again.
            source.subscribe(new ResumeSingleObserver<>(this, downstream));
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }
    }
}
