/*
 * Delivers one value to a subscriber, either on request or by being polled as a synchronous fused
 * queue. The AtomicInteger holds the state: 0 before delivery, 1 once delivered or cleared, 2 once
 * cancelled. Both request and poll need state 0 to deliver.
 */
package unnamed;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.operators.QueueSubscription;
import org.jetbrains.annotations.Nullable;
import org.reactivestreams.Subscriber;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Emits a single value to the subscriber on the first valid request and then completes.
 */
public final class SingleValueSubscription<T> extends AtomicInteger implements QueueSubscription<T> {
    public static final long serialVersionUID = -3830916580126663321L;
    public static final int STATE_IDLE = 0;
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_CANCELLED = 2;
    public final Subscriber<? super T> subscriber;
    public final T value;

    public SingleValueSubscription(Subscriber<? super T> subscriber, T value) {
        this.subscriber = subscriber;
        this.value = value;
    }

    @Override
    public int requestFusion(int i) {
        // Grants only the synchronous fusion bit (1), so a request for 3 gets 1 and a request for
        // 2 gets 0.
        return i & 1;
    }

    @Override
    public boolean offer(T t, T t2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void cancel() {
        lazySet(2);
    }

    @Override
    public void clear() {
        lazySet(1);
    }

    @Override
    public boolean isEmpty() {
        // Empty once the value has been taken, cleared or cancelled.
        return get() != 0;
    }

    @Override
    public boolean offer(T t) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    @Nullable
    public T poll() {
        if (get() != 0) {
            return null;
        }
        lazySet(1);
        return this.value;
    }

    @Override
    public void request(long j) {
        if (SubscriptionHelper.validate(j) && compareAndSet(0, 1)) {
            Subscriber<? super T> downstream = this.subscriber;
            downstream.onNext(this.value);
            // Cancelling inside onNext moves the state to 2, which suppresses onComplete.
            if (get() != 2) {
                downstream.onComplete();
            }
        }
    }

    public boolean isCancelled() {
        return get() == 2;
    }
}
