/*
 * Wraps an observable source so that each emitted value passes through a mapper before it reaches
 * the downstream observer. Subscribing wraps the downstream in a MapObserver and subscribes that
 * observer to the source. Normally onNext maps and forwards each value. Under fusion, onNext only
 * signals with null, and the downstream pulls mapped values through poll from the shared queue.
 */
package unnamed;

import java.util.Objects;
import org.jetbrains.annotations.Nullable;

public final class MapObservable<T, U> extends AbstractObservable<T, U> {
    public final ThrowingFunction<? super T, ? extends U> mapper;

    public MapObservable(ObservableSource<T> source, ThrowingFunction<? super T, ? extends U> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(Observer2<? super U> downstream) {
        source.subscribe(new MapObserver<>(downstream, mapper));
    }
    public static final class MapObserver<T, U> extends FuseableObserverBase<T, U> {

        public final ThrowingFunction<? super T, ? extends U> mapper;

        public MapObserver(Observer2<? super U> actual, ThrowingFunction<? super T, ? extends U> mapper) {
            super(actual);
            this.mapper = mapper;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            // A nonzero sourceMode means the downstream drains values through poll, so this null
            // is a signal, not a value.
            if (sourceMode != 0) {
                downstream.onNext(null);
                return;
            }

            U v;

            try {
                // A null result or an exception from the mapper goes to fail, and the value is not
                // forwarded.
                v = Objects.requireNonNull(mapper.apply(t), "The mapper function returned a null value.");
            } catch (Throwable ex) {
                fail(ex);
                return;
            }
            downstream.onNext(v);
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }

        @Nullable
        @Override
        public U poll() throws Throwable {
            T t = queue.poll();
            // An empty queue returns null without calling the mapper.
            return t != null ? Objects.requireNonNull(mapper.apply(t), "The mapper function returned a null value.") : null;
        }
    }
}
