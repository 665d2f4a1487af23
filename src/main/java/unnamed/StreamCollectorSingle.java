/*
 * Runs a Java stream Collector over every value of a Flowable and emits the finished result as a
 * Single. subscribeActual fetches the collector's container, accumulator and finisher once per
 * subscription and hands them to an inner subscriber. That subscriber requests all values, folds
 * each one into the container, and applies the finisher on completion. Errors from the source or
 * the accumulator reach the observer as onError, and the container is dropped on termination.
 * fuseToFlowable gives operators that want a Flowable the library's equivalent collector operator
 * over the same source and collector.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.internal.fuseable.FuseToFlowable;
import io.reactivex.rxjava3.internal.jdk8.FlowableCollectWithCollector;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.jetbrains.annotations.NotNull;
import org.reactivestreams.Subscription;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collector;

/**
 * Collects the values of the source observable using the given Java
 * collector.
 *
 * @param <T> the value type
 * @param <A> the accumulator type
 * @param <R> the result type
 */
public final class StreamCollectorSingle<T, A, R> extends Single<R> implements FuseToFlowable<R> {

    public final Flowable<T> source;

    public final Collector<? super T, A, R> collector;

    public StreamCollectorSingle(Flowable<T> source, Collector<? super T, A, R> collector) {
        this.source = source;
        this.collector = collector;
    }

    @Override
    public void subscribeActual(@NotNull SingleObserver<? super R> observer) {
        A container;

        BiConsumer<A, T> accumulator;

        Function<A, R> finisher;

        try {
            container = collector.supplier().get();

            // The cast is unchecked; it holds because the collector's accumulator accepts any
            // supertype of T.
            accumulator = (BiConsumer<A, T>) collector.accumulator();

            finisher = collector.finisher();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);

            // If any of the three collector calls fails, the observer gets the error through an
            // empty disposable, before the source is subscribed.
            EmptyDisposable.error(ex, observer);
            return;
        }

        source.subscribe(new CollectorSubscriber<>(observer, container, accumulator, finisher));
    }

    @Override
    public Flowable<R> fuseToFlowable() {
        return new FlowableCollectWithCollector<>(source, collector);
    }

    public static final class CollectorSubscriber<T, A, R> implements FlowableSubscriber<T>, Disposable {
        public final SingleObserver<? super R> downstream;

        public A container;

        public final BiConsumer<A, T> accumulator;

        public final Function<A, R> finisher;

        public Subscription upstream;

        public boolean done;

        public CollectorSubscriber(SingleObserver<? super R> downstream,
                                   A container, BiConsumer<A, T> accumulator, Function<A, R> finisher) {
            this.downstream = downstream;
            this.container = container;
            this.accumulator = accumulator;
            this.finisher = finisher;
        }

        @Override
        public void dispose() {
            // Disposing cancels the upstream and swaps in the CANCELLED marker, which isDisposed
            // compares against.
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onSubscribe(@NotNull Subscription s) {
            // validate rejects and cancels a second subscription, so the setup below runs once.
            if (SubscriptionHelper.validate(upstream, s)) {
                upstream = s;
                downstream.onSubscribe(this);
                // Every value is needed to build the result, so demand is unbounded.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            try {
                accumulator.accept(container, t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // The upstream is cancelled first so no more values arrive; onError then sets
                // done, which makes any later onNext return at once.
                upstream.cancel();
                onError(ex);
            }
        }

        @Override
        public void onError(Throwable t) {
            // After termination a late error goes to the global plugin handler instead of the
            // observer.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            upstream = SubscriptionHelper.CANCELLED;
            // Dropping the reference to the container releases the partial result and keeps it
            // from being used again.
            container = null;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            upstream = SubscriptionHelper.CANCELLED;

            // The container is moved into a local and the field cleared before finishing, so the
            // field does not hold it after completion.
            A a = container;
            container = null;
            R r;
            try {
                r = finisher.apply(a);
                // A throwing finisher or a null result becomes onError, because a Single cannot
                // succeed with null.
                Objects.requireNonNull(r, "The finisher returned a null value");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            downstream.onSuccess(r);
        }
    }
}
