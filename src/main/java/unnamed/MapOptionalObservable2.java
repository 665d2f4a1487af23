/*
 * Adapts a Single into a Maybe by passing its success value through a mapper that returns an
 * Optional: a present value becomes onSuccess, an empty one becomes onComplete, and errors from
 * the source or the mapper become onError. Each subscription wraps the downstream MaybeObserver in
 * a new MapOptionalObserver that subscribes to the source and is itself the Disposable handed
 * downstream, so disposing it disposes the upstream subscription.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.Objects;
import java.util.Optional;

public final class MapOptionalObservable2<T, R> extends Maybe<R> {
    public final Single<T> source;
    public final ThrowingFunction<? super T, Optional<? extends R>> mapper;

    public MapOptionalObservable2(Single<T> source,
                          ThrowingFunction<? super T, Optional<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super R> observer) {
        // A new observer per subscription keeps each subscriber's upstream reference separate.
        source.subscribe(new MapOptionalObserver<>(observer, mapper));
    }

    public static final class MapOptionalObserver<T, R> implements SingleObserver<T>, Disposable {
        public final MaybeObserver<? super R> downstream;
        public final ThrowingFunction<? super T, Optional<? extends R>> mapper;

        /**
         * Null until onSubscribe runs, so dispose and isDisposed need onSubscribe to have happened
         * first.
         */
        public Disposable upstream;

        public MapOptionalObserver(MaybeObserver<? super R> downstream, ThrowingFunction<? super T, Optional<? extends R>> mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public void dispose() {
            Disposable d = upstream;
            // Storing DISPOSED before disposing the old upstream makes isDisposed report true from
            // then on.
            upstream = DisposableHelper.DISPOSED;
            d.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second subscription: when upstream is already set it disposes d
            // and reports a protocol violation instead of overwriting it.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            Optional<? extends R> opt;
            try {
                // A null Optional from the mapper becomes a NullPointerException with this message
                // and is delivered through onError.
                opt = Objects.requireNonNull(mapper.apply(value), "The mapper returned a null item");
            } catch (Throwable ex) {
                // Fatal errors such as VirtualMachineError are rethrown here instead of being sent
                // downstream.
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }
            if (opt.isPresent()) {
                downstream.onSuccess(opt.get());
            } else {
                downstream.onComplete();
            }
        }
    }
}
