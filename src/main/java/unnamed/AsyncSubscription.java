/*
 * Joins a Reactive Streams Subscription and one Disposable resource under a single handle, so
 * cancel and dispose both tear down both of them. The AtomicLong superclass counts demand that
 * arrives before the real subscription is attached. RxJava's deferred helpers then forward that
 * stored amount once setSubscription supplies the subscription.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class AsyncSubscription extends AtomicLong implements Subscription, Disposable {

    public static final long serialVersion = 7028635084060361255L;

    public final AtomicReference<Disposable> resource;

    public final AtomicReference<Subscription> subscription;

    public AsyncSubscription() {
        this.resource = new AtomicReference<Disposable>();
        this.subscription = new AtomicReference<Subscription>();
    }

    public AsyncSubscription(Disposable resource) {
        this();
        this.resource.lazySet(resource);
    }

    public boolean setResource(Disposable resource) {
        // DisposableHelper.set disposes whatever resource was held before, while replaceResource
        // swaps it in without disposing the old one.
        return DisposableHelper.set(this.resource, resource);
    }

    public boolean replaceResource(Disposable resource) {
        return DisposableHelper.replace(this.resource, resource);
    }

    public void setSubscription(Subscription subscription) {
        // Only the first subscription is accepted, and the demand already requested is passed on
        // to it.
        SubscriptionHelper.deferredSetOnce(this.subscription, this, subscription);
    }

    @Override
    public void cancel() {
        dispose();
    }

    @Override
    public void dispose() {
        SubscriptionHelper.cancel(subscription);
        DisposableHelper.dispose(resource);
    }

    @Override
    public boolean isDisposed() {
        // Only the subscription side is checked, so a resource disposed on its own does not make
        // this report true.
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public void request(long n) {
        // Until a subscription is attached, n is added to this AtomicLong and held there.
        SubscriptionHelper.deferredRequest(subscription, this, n);
    }
}
