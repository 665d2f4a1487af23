/*
 * A subscriber that turns each signal it receives into an entry offered to a caller-supplied
 * queue, so a consumer can drain subscription, items, error, completion and cancellation in
 * arrival order. The upstream Subscription is stored in the AtomicReference this class extends.
 * request forwards to that subscription, and cancel swaps it for the cancelled marker.
 */
package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.NotificationLite;
import org.reactivestreams.Subscription;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

public final class QueueSubscriber<T> extends AtomicReference<Subscription> implements FlowableSubscriber<T>, Subscription {
    public static final long serialVersionUID = -4875965440900746268L;
    public final Queue<Object> queue;
    public static final Object CANCEL_TOKEN = new Object();

    public QueueSubscriber(Queue<Object> queue) {
        this.queue = queue;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (SubscriptionHelper.setOnce(this, s)) {
            // Offered only after setOnce succeeds, so a repeated onSubscribe adds nothing.
            this.queue.offer(NotificationLite.subscription(this));
        }

    }

    @Override
    public void onNext(T t) {
        this.queue.offer(NotificationLite.next(t));
    }

    @Override
    public void onError(Throwable t) {
        this.queue.offer(NotificationLite.error(t));
    }

    @Override
    public void onComplete() {
        this.queue.offer(NotificationLite.complete());
    }

    @Override
    public void request(long n) {
        // Requires onSubscribe to have stored the upstream first.
        this.get().request(n);
    }

    @Override
    public void cancel() {
        if (SubscriptionHelper.cancel(this)) {
            // Enqueued only by the call that actually performs the cancel, so CANCEL_TOKEN appears
            // at most once.
            this.queue.offer(CANCEL_TOKEN);
        }

    }

    public boolean isCancelled() {
        return this.get() == SubscriptionHelper.CANCELLED;
    }
}
