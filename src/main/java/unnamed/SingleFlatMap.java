/*
 * Single that, once the source succeeds, maps its value to a second Single and relays that
 * Single's result. FlatMapObserver subscribes to the source and is the downstream's Disposable; on
 * success it subscribes an InnerObserver, which swaps its own Disposable into FlatMapObserver's
 * slot so one dispose call cancels whichever stage is running. Errors from either stage and from
 * the mapper go straight downstream.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleFlatMap<T, R> extends Single<R> {

    public final ThrowingFunction<? super T, ? extends Single<? extends R>> mapper;
    public final Single<? extends T> source;

    public static final class FlatMapObserver<T, R> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable {
        public static final long serialVersionUID = 3258103020495908596L;
        public final SingleObserver<? super R> downstream;
        public final ThrowingFunction<? super T, ? extends Single<? extends R>> mapper;

        public static final class InnerObserver<R> implements SingleObserver<R> {
            public final SingleObserver<? super R> downstream;
            /**
             * FlatMapObserver's own reference, overwritten here with the inner Single's
             * Disposable.
             */
            public final AtomicReference<Disposable> parent;

            public InnerObserver(AtomicReference<Disposable> parent, SingleObserver<? super R> downstream) {
                this.parent = parent;
                this.downstream = downstream;
            }

            @Override
            public void onError(final Throwable th) {
                this.downstream.onError(th);
            }

            @Override
            public void onSubscribe(final Disposable disposable) {
                // replace drops the finished source's Disposable without disposing it, and
                // disposes the new one at once if the parent was already disposed.
                DisposableHelper.replace(this.parent, disposable);
            }

            @Override
            public void onSuccess(final R r) {
                this.downstream.onSuccess(r);
            }
        }

        public FlatMapObserver(SingleObserver<? super R> downstream, ThrowingFunction<? super T, ? extends Single<? extends R>> mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onError(Throwable th) {
            this.downstream.onError(th);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // setOnce accepts only the first upstream Disposable; a later one is disposed and the
            // downstream is not told twice.
            if (DisposableHelper.setOnce(this, disposable)) {
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T t) {
            Single<? extends R> single;
            try {
                Single<? extends R> apply = this.mapper.apply(t);
                // A null mapper result becomes a NullPointerException and goes downstream through
                // the catch below.
                Objects.requireNonNull(apply, "The single returned by the mapper is null");
                single = apply;
            } catch (Throwable th) {
                // Fatal errors are rethrown rather than sent to onError.
                Exceptions.throwIfFatal(th);
                this.downstream.onError(th);
                return;
            }
            // If the downstream disposed while the mapper ran, the inner Single is never
            // subscribed.
            if (!isDisposed()) {
                single.subscribe(new InnerObserver<>(this, this.downstream));
            }
        }
    }

    public SingleFlatMap(Single<? extends T> source, ThrowingFunction<? super T, ? extends Single<? extends R>> mapper) {
        this.mapper = mapper;
        this.source = source;
    }

    @Override
    public void subscribeActual(SingleObserver<? super R> singleObserver) {
        this.source.subscribe(new FlatMapObserver<>(singleObserver, this.mapper));
    }
}
