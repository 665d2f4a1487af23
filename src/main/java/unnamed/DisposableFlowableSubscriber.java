/*
 * Flowable subscriber base that keeps its single Subscription in an atomic slot, requests
 * unbounded items on start by default, and cancels through dispose.
 */
package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.EndConsumerHelper;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableFlowableSubscriber<T> implements FlowableSubscriber<T>, Disposable {
    public final AtomicReference<Subscription> subscription = new AtomicReference<Subscription>();

    public void onStart() {
        // Subclasses may override this to request less. request must only be called after
        // onSubscribe has stored a subscription.
        request(Long.MAX_VALUE);
    }

    public final void request(long n) {
        subscription.get().request(n);
    }

    public final void cancel() {
        dispose();
    }

    @Override
    public final boolean isDisposed() {
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // setOnce rejects a second subscription, so onStart runs at most once.
        if (EndConsumerHelper.setOnce(this.subscription, s, getClass())) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        SubscriptionHelper.cancel(subscription);
    }
}
