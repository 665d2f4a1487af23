/*
 * Adapts a single-value source so that each success value is run through a mapper that returns an
 * Optional. The inner observer sits between source and downstream and hands itself to downstream
 * as the Disposable. It passes errors and completions through untouched. A present Optional
 * becomes onSuccess and an empty one becomes onComplete.
 */
package unnamed;

import java.util.Objects;
import java.util.Optional;

public final class MapOptionalObservable<T, R> extends Observable3<R> {
    public final Observable3<T> source;

    public final ThrowingFunction<? super T, Optional<? extends R>> mapper;

    public MapOptionalObservable(Observable3<T> source, ThrowingFunction<? super T, Optional<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super R> observer) {
        source.subscribe(new MapOptionalObserver<T, R>(observer, mapper));
    }

    public static final class MapOptionalObserver<T, R> implements SingleObserver2<T>, Disposable {
        public final SingleObserver2<? super R> downstream;
        public final ThrowingFunction<? super T, Optional<? extends R>> mapper;

        public Disposable upstream;

        public MapOptionalObserver(SingleObserver2<? super R> downstream, ThrowingFunction<? super T, Optional<? extends R>> mapper) {
            this.downstream = downstream;
            this.mapper = mapper;
        }

        @Override
        public void dispose() {
            Disposable d = upstream;
            // upstream is swapped to DISPOSED before the captured handle is disposed, so
            // afterwards isDisposed answers through the marker.
            upstream = DisposableHelper.DISPOSED;
            d.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Stores and announces only a subscription that validate accepts.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T t) {
            Optional<? extends R> v;
            try {
                // A null Optional from the mapper is turned into an error, the same as a thrown
                // exception.
                v = Objects.requireNonNull(mapper.apply(t), "The mapper returned a null item");
            } catch (Throwable ex) {
                // Throwables go to throwIfFatal first; any that come back go downstream, and the
                // value is dropped.
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }
            if (v.isPresent()) {
                downstream.onSuccess(v.get());
            } else {
                downstream.onComplete();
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
