/*
 * Retries a Flowable after errors. Each error is either passed to the subscriber or, while the
 * retry budget lasts and the predicate accepts the error, triggers a fresh subscription to the
 * same source. A SubscriptionArbiter handed to the subscriber once keeps its outstanding request
 * across those subscriptions. RetrySubscriber shares the produced count and a work counter between
 * onError and resubscribe.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionArbiter;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicInteger;

public final class FlowableRetryPredicate<T> extends SourceOperator<T, T> {
    public final long count;
    public final Predicate<? super Throwable> predicate;

    public FlowableRetryPredicate(Flowable<T> source, long count, Predicate<? super Throwable> predicate) {
        super(source);
        this.predicate = predicate;
        this.count = count;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        // Downstream receives the arbiter before the first subscription, so its requests survive
        // every switch to a new upstream.
        SubscriptionArbiter sa = new SubscriptionArbiter(false);
        s.onSubscribe(sa);
        new RetrySubscriber<>(s, this.count, this.predicate, sa, this.source).resubscribe();
    }

    public static final class RetrySubscriber<T> extends AtomicInteger implements FlowableSubscriber<T> {
        public static final long serialVersionUID = -7098360935104053232L;
        public final SubscriptionArbiter arbiter;
        public final Subscriber<? super T> downstream;
        public long produced;
        public final Publisher<? extends T> source;

        /**
         * Retries left; Long.MAX_VALUE means unlimited and is never decremented.
         */
        public long remaining;

        public final Predicate<? super Throwable> predicate;

        public RetrySubscriber(Subscriber<? super T> actual, long count, Predicate<? super Throwable> predicate, SubscriptionArbiter sa, Publisher<? extends T> source) {
            this.downstream = actual;
            this.arbiter = sa;
            this.source = source;
            this.predicate = predicate;
            this.remaining = count;
        }

        @Override
        public void onSubscribe(Subscription s) {
            this.arbiter.setSubscription(s);
        }

        @Override
        public void onNext(T t) {
            // Counted so the arbiter can deduct delivered items from the request before the next
            // subscription.
            this.produced++;
            this.downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            // The old value is tested, not the decremented one. With count 2, the first two errors
            // are retried if the predicate agrees (remaining 2, then 1), and the third error sees
            // 0 and is passed on.
            long j = this.remaining;
            if (j != Long.MAX_VALUE) {
                this.remaining = j - 1;
            }
            if (j == 0) {
                this.downstream.onError(t);
                return;
            }
            boolean shouldRetry;
            try {
                shouldRetry = this.predicate.test(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // A throwing predicate ends the stream with both the original error and the
                // predicate's failure.
                this.downstream.onError(new CompositeException(t, e));
                return;
            }
            if (!shouldRetry) {
                this.downstream.onError(t);
            } else {
                resubscribe();
            }
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        public void resubscribe() {
            // The atomic counter guards the work in progress: only the caller that raises it from
            // 0 runs the loop. A resubscribe requested during a synchronous subscribe only bumps
            // the counter, which makes the loop run again instead of recursing.
            if (getAndIncrement() == 0) {
                int missed = 1;
                while (!this.arbiter.isCancelled()) {
                    long p = this.produced;
                    if (p != 0) {
                        this.produced = 0L;
                        this.arbiter.produced(p);
                    }
                    this.source.subscribe(this);
                    // Subtracts the passes already handled; a nonzero result means more
                    // resubscribe requests arrived, so another subscription follows.
                    int w = addAndGet(-missed);
                    missed = w;
                    if (w == 0) {
                        return;
                    }
                }
            }
        }
    }
}
