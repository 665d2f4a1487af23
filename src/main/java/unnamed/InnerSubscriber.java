package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.QueueDrainHelper;
import io.reactivex.rxjava3.operators.QueueSubscription;
import io.reactivex.rxjava3.operators.SimpleQueue;
import java.util.concurrent.atomic.AtomicReference;
import org.reactivestreams.Subscription;

/**
 * Subscribes to one source for the parent, holding the upstream Subscription in this
 * AtomicReference.
 */
public final class InnerSubscriber<T> extends AtomicReference<Subscription> implements FlowableSubscriber<T>, Subscription {
    public static final long serialVersionUID = 22876611072430776L;
    
    public final ResultCallback<T> parent;
    
    public final int prefetch;
    
    public final int limit;
    
    public long produced;
    
    public volatile SimpleQueue<T> queue;
    
    public volatile boolean done;
    
    public int fusionMode;
    
    /**
     * Constructs an InnerSubscriber with the given parent and prefetch configuration.
     * @param parent the parent receiving the callbacks
     * @param prefetch the prefetch amount (number of requested elements)
     */
    public InnerSubscriber(ResultCallback<T> parent, int prefetch) {
        super();
        this.parent = parent;
        this.prefetch = prefetch;
        // Replenishment threshold is three quarters of prefetch: 16 gives 16 - 4 = 12, 128 gives
        // 96, and 1 gives 1.
        this.limit = prefetch - (prefetch >> 2);
    }
    
    /**
     * Returns whether this subscriber has received all of its elements.
     * @return true if done, false otherwise
     */
    public boolean isDone() {
        return this.done;
    }
    
    /**
     * Returns the current upstream queue, or null if none has been established.
     * @return the upstream queue, or null
     */
    public SimpleQueue<T> getQueue() {
        return this.queue;
    }
    
    /**
     * Sets the done flag to indicate no more elements will be sent.
     */
    public void setDone() {
        this.done = true;
    }
    
    /**
     * Cancels the upstream subscription.
     */
    @Override()
    public void cancel() {
        SubscriptionHelper.cancel(this);
    }
    
    /**
     * Signals the parent that this subscriber has completed.
     */
    @Override()
    public void onComplete() {
        this.parent.onStart(this);
    }
    
    /**
     * Signals the parent that this subscriber has failed.
     * @param error the error
     */
    @Override()
    public void onError(Throwable error) {
        this.parent.onFailure(this, error);
    }
    
    /**
     * Hands the item to the parent when not fused; otherwise only signals the parent.
     * @param item the item
     */
    @Override()
    public void onNext(T item) {
        if (this.fusionMode == 0) {
            this.parent.onSuccess(this, item);
        } else {
            this.parent.onComplete();
        }    }
    
    /**
     * Called once to set the upstream Subscription; negotiates queue fusion if possible.
     * @param s the upstream Subscription
     */
    @Override()
    public void onSubscribe(Subscription s) {
        if (SubscriptionHelper.setOnce(this, s)) {
            if (s instanceof QueueSubscription) {
                QueueSubscription<T> fuseable = (QueueSubscription<T>) s;
                // Fusion mode 1 means the queue already holds every item; mode 2 means items still
                // arrive and must be requested.
                int m = fuseable.requestFusion(3);
                if (m == 1) {
                    this.fusionMode = m;
                    this.queue = fuseable;
                    // Mode 1 queue is complete, so done is set at once and nothing is ever
                    // requested upstream.
                    this.done = true;
                    this.parent.onStart(this);
                    return;
                }
                if (m == 2) {
                    this.fusionMode = m;
                    this.queue = fuseable;
                    // Async fusion still needs demand; items are read from the fused queue itself.
                    QueueDrainHelper.request(s, this.prefetch);
                    return;
                }
            }
            // Without fusion a separate queue sized by prefetch buffers the items.
            this.queue = QueueDrainHelper.createQueue(this.prefetch);
            QueueDrainHelper.request(s, this.prefetch);
        }    }
    
    /**
     * Requests additional items from upstream if not in sync fusion mode.
     * The request is batched: only requests upstream when the accumulated
     * produced count reaches the {@code limit} (75% of prefetch).
     * @param n the number of additional items to request
     */
    @Override()
    public void request(long n) {
        // Requests are never forwarded in mode 1, since that upstream has no demand to raise.
        if (this.fusionMode != 1) {
            long p = this.produced + n;
            // With limit 12, request(5) only stores 5; a following request(7) gives 12, so 12 is
            // requested and the count resets.
            if (p >= this.limit) {
                this.produced = 0;
                this.get().request(p);
            } else {
                this.produced = p;
            }
        }
    }
}
