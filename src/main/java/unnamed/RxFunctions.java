/*
 * Static RxJava helpers that turn Singles into Flowables for APIs taking Publishers, plus a
 * supplier of fresh NoSuchElementExceptions. wrapSources returns a lazy Iterable: nothing is
 * wrapped until next() is called, and each iterator() call creates new SingleToFlowable wrappers.
 * toSingleMapper hands out one shared stateless function cast to the requested types.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.single.SingleToFlowable;
import org.reactivestreams.Publisher;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class RxFunctions {

    /**
     * Public, but it throws, so the class cannot be instantiated.
     */
    public RxFunctions() {
        throw new IllegalStateException("No instances!");
    }

    public static ThrowingSupplier<NoSuchElementException> noSuchElementSupplier() {
        return NoSuchElementSupplier.INSTANCE;
    }

    public static <T> Iterable<? extends Flowable<T>> wrapSources(final Iterable<? extends Single<? extends T>> sources) {
        return new SourceIterable<T>(sources);
    }

    /**
     * The cast through raw wildcards is needed because the enum implements the raw
     * ThrowingFunction<Single, Publisher>; one instance serves every T.
     */
    @SuppressWarnings("unchecked")
    public static <T> ThrowingFunction<Single<? extends T>, Publisher<? extends T>> toSingleMapper() {
        return (ThrowingFunction<Single<? extends T>, Publisher<? extends T>>)(ThrowingFunction< ?, ?>) ToObservableFunction.INSTANCE;
    }

    public enum NoSuchElementSupplier implements ThrowingSupplier<NoSuchElementException> {
        INSTANCE;

        @Override
        public NoSuchElementException get() {
            return new NoSuchElementException();
        }
    }

    public enum ToObservableFunction implements ThrowingFunction<Single, Publisher> {
        INSTANCE;

        @Override
        public Publisher apply(Single v) {
            return new SingleToFlowable<>(v);
        }
    }

    public static final class SourceIterable<T> implements Iterable<Flowable<T>> {
        public final Iterable<? extends Single<? extends T>> sources;

        public SourceIterable(final Iterable<? extends Single<? extends T>> sources) {
            this.sources = sources;
        }

        @Override
        public Iterator<Flowable<T>> iterator() {
            return new SourceIterator<T>(sources.iterator());
        }
    }

    public static final class SourceIterator<T> implements Iterator<Flowable<T>> {
        public final Iterator<? extends Single<? extends T>> sourceIterator;

        public SourceIterator(Iterator<? extends Single<? extends T>> sourceIterator) {
            this.sourceIterator = sourceIterator;
        }

        @Override
        public boolean hasNext() {
            return sourceIterator.hasNext();
        }

        @Override
        public Flowable<T> next() {
            Single<? extends T> next = sourceIterator.next();
            return new SingleToFlowable<>(next);
        }

        /**
         * Removal through this iterator is not supported.
         */
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
