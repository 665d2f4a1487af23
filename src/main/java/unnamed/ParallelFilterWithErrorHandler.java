/*
 * subscribe wraps each rail's subscriber in a filter, using the conditional variant when the
 * downstream supports tryOnNext, and then subscribes the source with those wrappers. Each wrapper
 * tests items with the predicate. When the predicate throws, errorHandler gets the attempt count
 * and the error and picks RETRY, SKIP, STOP or failure. request and cancel pass straight to the
 * rail's upstream. onNext asks for one more item whenever an item is dropped, and a done flag lets
 * each rail end only once.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.operators.ConditionalSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.parallel.ParallelFailureHandling;
import io.reactivex.rxjava3.parallel.ParallelFlowable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.Objects;

/**
 * Filters each 'rail' of the source ParallelFlowable with a predicate,
 * letting the errorHandler decide what happens when the predicate fails.
 *
 * @param <T> the value type
 */
public final class ParallelFilterWithErrorHandler<T> extends ParallelFlowable<T> {

    public final ParallelFlowable<T> source;

    public final Predicate<? super T> predicate;

    public final BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> errorHandler;

    public ParallelFilterWithErrorHandler(ParallelFlowable<T> source, Predicate<? super T> predicate, BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> errorHandler) {
        this.source = source;
        this.predicate = predicate;
        this.errorHandler = errorHandler;
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    @Override
    public void subscribe(Subscriber<? super T>[] subscribers) {
        // The plugin hook may replace the subscriber array, so validation runs on whatever array
        // it returns.
        subscribers = RxJavaPlugins.onSubscribe(this, subscribers);

        // validate compares the array length with parallelism(). On a mismatch it signals an error
        // to every subscriber, and nothing is subscribed upstream.
        if (!validate(subscribers)) {
            return;
        }

        int n = subscribers.length;
        // A raw array is used because generic arrays cannot be created directly. Index i lines up,
        // so source rail i feeds subscribers[i].
        Subscriber<? super T>[] parents = new Subscriber[n];

        for (int i = 0; i < n; i++) {
            Subscriber<? super T> a = subscribers[i];
            // Conditional downstreams receive tryOnNext calls, so a rejection made downstream is
            // reported back and can be replaced through a new request.
            if (a instanceof ConditionalSubscriber) {
                parents[i] = new ConditionalFilterSubscriber<>((ConditionalSubscriber<? super T>) a, predicate, errorHandler);
            } else {
                parents[i] = new FilterSubscriber<>(a, predicate, errorHandler);
            }
        }

        source.subscribe(parents);
    }

    public abstract static class BaseFilterSubscriber<T> implements ConditionalSubscriber<T>, Subscription {

        public final Predicate<? super T> predicate;

        public final BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> errorHandler;

        /**
         * Set once in onSubscribe. request and cancel assume it is non-null, so they must not be
         * called before subscription.
         */
        public Subscription upstream;

        /**
         * Set by the first terminal event. After that, items are ignored and no replacement
         * requests are made.
         */
        public boolean done;

        public BaseFilterSubscriber(Predicate<? super T> predicate, BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> errorHandler) {
            this.predicate = predicate;
            this.errorHandler = errorHandler;
        }

        @Override
        public final void request(long n) {
            upstream.request(n);
        }

        @Override
        public final void cancel() {
            upstream.cancel();
        }

        @Override
        public final void onNext(T t) {
            // An item that is dropped used up one unit of the downstream's demand without
            // delivering anything, so one more is requested. For example, if downstream requested
            // 3 and the second item fails the predicate, request(1) keeps three deliveries coming.
            // No request is made once the rail has ended.
            if (!tryOnNext(t)) {
                if (!done) {
                    upstream.request(1);
                }
            }
        }
    }

    public static final class ConditionalFilterSubscriber<T> extends BaseFilterSubscriber<T> {

        public final ConditionalSubscriber<? super T> actual;

        public ConditionalFilterSubscriber(ConditionalSubscriber<? super T> actual, Predicate<? super T> predicate, BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> errorHandler) {
            super(predicate, errorHandler);
            this.actual = actual;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate cancels a second subscription and reports it, so upstream is assigned only
            // once.
            if (SubscriptionHelper.validate(upstream, s)) {
                this.upstream = s;
                actual.onSubscribe(this);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                actual.onComplete();
            }
        }

        @Override
        public void onError(Throwable t) {
            // Errors that arrive after the rail has ended, including those after STOP or a handler
            // failure, go to the global handler instead of downstream.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            actual.onError(t);
        }

        @Override
        public boolean tryOnNext(T t) {
            if (done) {
                return false;
            }
            // Counts failures for this item only. The count is incremented before each handler
            // call, so the first call gets 1 and the call after one RETRY gets 2.
            long retries = 0;
            for (; ; ) {
                boolean b;

                try {
                    b = predicate.test(t);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);

                    ParallelFailureHandling h;

                    try {
                        // A null result from the handler becomes a NullPointerException and is
                        // handled the same way as the handler throwing.
                        h = Objects.requireNonNull(errorHandler.apply(++retries, ex),
                                "The errorHandler returned a null ParallelFailureHandling");
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        // A failing handler cancels the rail and reports the predicate error and
                        // the handler error together.
                        cancel();
                        onError(new CompositeException(ex, exc));
                        return false;
                    }

                    switch (h) {
                        // RETRY runs the predicate again on the same item with no limit here, so
                        // the loop ends only when the predicate passes or the handler picks
                        // something else.
                        case RETRY: {
                            continue;
                        }
                        case SKIP: {
                            return false;
                        }
                        // STOP cancels upstream and completes this rail normally. done then blocks
                        // any later items.
                        case STOP: {
                            cancel();
                            onComplete();
                            return false;
                        }
                        // ERROR, and any other value, cancels the rail and fails it with the
                        // predicate's exception.
                        default: {
                            cancel();
                            onError(ex);
                            return false;
                        }
                    }
                }

                if (b) {
                    // Delivery is decided by the downstream's tryOnNext, so a rejection there also
                    // leads onNext to request a replacement.
                    return actual.tryOnNext(t);
                }
                return false;
            }
        }
    }

    /**
     * Applies the same filtering to plain subscribers. An item that passes goes through onNext and
     * always counts as delivered.
     */
    public static final class FilterSubscriber<T> extends BaseFilterSubscriber<T> {

        public final Subscriber<? super T> actual;

        public FilterSubscriber(Subscriber<? super T> actual, Predicate<? super T> predicate, BiFunction<? super Long, ? super Throwable, ParallelFailureHandling> errorHandler) {
            super(predicate, errorHandler);
            this.actual = actual;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(upstream, s)) {
                this.upstream = s;
                actual.onSubscribe(this);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                actual.onComplete();
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            actual.onError(t);
        }

        @Override
        public boolean tryOnNext(T t) {
            if (done) {
                return false;
            }
            long retries = 0;
            for (; ; ) {
                boolean b;

                try {
                    b = predicate.test(t);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);

                    ParallelFailureHandling h;

                    try {
                        h = Objects.requireNonNull(errorHandler.apply(++retries, ex),
                                "The errorHandler returned a null ParallelFailureHandling");
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        cancel();
                        onError(new CompositeException(ex, exc));
                        return false;
                    }

                    switch (h) {
                        case RETRY: {
                            continue;
                        }
                        case SKIP: {
                            return false;
                        }
                        case STOP: {
                            cancel();
                            onComplete();
                            return false;
                        }
                        default: {
                            cancel();
                            onError(ex);
                            return false;
                        }
                    }
                }

                if (b) {
                    actual.onNext(t);
                    // Returning true tells onNext that the item reached downstream, so no
                    // replacement is requested.
                    return true;
                }
                return false;
            }
        }
    }
}
