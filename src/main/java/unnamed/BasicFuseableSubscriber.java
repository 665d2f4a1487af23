package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.operators.QueueSubscription;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * An abstract subscriber that relays upstream signals to a downstream subscriber
 * and exposes the upstream as a queue when it supports fusion.
 *
 * @param <T> the upstream value type
 * @param <R> the downstream value type
 */
public abstract class BasicFuseableSubscriber<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {
    /** The downstream subscriber. */
    public final Subscriber<? super R> downstream;

    /** The subscription from upstream; may also be a QueueSubscription. */
    public Subscription upstream;

    /** The upstream as a queue, if it supports fusion. */
    public QueueSubscription<T> queue;

    /** Flag indicating a terminal event has passed through. */
    public boolean done;

    /** Holds the established fusion mode. */
    public int sourceMode;

    public BasicFuseableSubscriber(Subscriber<? super R> downstream) {
        this.downstream = downstream;
    }


    @SuppressWarnings("unchecked")
    @Override
    public final void onSubscribe(Subscription s) {
        // Proceeds only when SubscriptionHelper.validate accepts the new subscription; otherwise nothing happens.
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;
            if (s instanceof QueueSubscription) {
                // The queue is set before downstream.onSubscribe, so a requestFusion call made
                // during that callback can already see it.
                this.queue = (QueueSubscription<T>) s;
            }

            // When shouldStart returns false, downstream never receives onSubscribe and onStart is
            // not called.
            if (shouldStart()) {

                downstream.onSubscribe(this);

                onStart();
            }
        }
    }

    /**
     * Override this to do additional initialization once the upstream
     * calls this operator's onSubscribe and this instance has been
     * emitted to the downstream.
     */
    public void onStart() {
    }

    /**
     * Returns true if onSubscribe should continue with the hand-shake.
     *
     * @return true by default, false to abort onSubscribe
     */
    public boolean shouldStart() {
        return true;
    }


    @Override
    public void onError(Throwable t) {
        // Once done, a further error goes to RxJavaPlugins.onError instead of downstream, so downstream gets at
        // most one terminal signal.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }


    @Override
    public void onComplete() {
        // A completion after any terminal event is dropped.
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    /**
     * Cancels the upstream and routes the given error to onError.
     * @param t the throwable to handle
     */
    public final void failWith(Throwable t) {
        Exceptions.throwIfFatal(t);
        // Upstream is cancelled before the error is delivered, so no further values arrive after
        // onError.
        upstream.cancel();
        onError(t);
    }

    /**
     * Tries to establish the requested fusion mode with the upstream's queue if
     * not null.
     * @param mode the mode requested
     * @return The established fusion mode or 0
     */
    public final int requestFusion(int mode) {
        QueueSubscription<T> qs = queue;
        // A request with bit 4 set, or one made with no fuseable upstream, gets 0 without
        // consulting the queue.
        if (qs != null && (mode & 4) == 0) {
            int m = qs.requestFusion(mode);
            if (m != 0) {
                // sourceMode changes only when the queue grants a nonzero mode.
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Requires a fuseable upstream. With a null queue this throws NullPointerException.
        return queue.isEmpty();
    }


    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public final boolean offer(R v) {
        // Values only flow out through this queue, so both offers always throw.
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(R v1, R v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
