package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.reactivestreams.Subscription;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Flowable subscriber that is also a CompletableFuture: subclasses request what they need in
 * {@link #onUpstreamSubscribed} and end the future from onNext/onComplete. Cancelling the future
 * cancels the upstream.
 */
public abstract class SingleSubscriberBase<T> extends CompletableFuture<T> implements FlowableSubscriber<T> {

    public final AtomicReference<Subscription> upstream = new AtomicReference<>();

    public T value;

    @Override
    public final void onSubscribe(Subscription s) {
        if (SubscriptionHelper.setOnce(upstream, s)) {
            onUpstreamSubscribed(s);
        }
    }

    public abstract void onUpstreamSubscribed(Subscription s);

    @Override
    public final void onError(Throwable t) {
        clearUpstream();
        if (!completeExceptionally(t)) {
            RxJavaPlugins.onError(t);
        }
    }

    public final void cancelUpstream() {
        SubscriptionHelper.cancel(upstream);
    }

    /** Drops the kept item and releases the upstream. */
    public final void clearUpstream() {
        value = null;
        upstream.lazySet(SubscriptionHelper.CANCELLED);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelUpstream();
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public final boolean complete(T value) {
        cancelUpstream();
        return super.complete(value);
    }

    @Override
    public final boolean completeExceptionally(Throwable ex) {
        cancelUpstream();
        return super.completeExceptionally(ex);
    }
}
