/*
 * Delays subscribing to main until other emits an item or completes, then relays main's signals
 * unchanged. subscribeActual gives downstream the TakeUntilMainSubscriber as its Subscription and
 * subscribes OtherSubscriber to other. Demand requested before main is subscribed is held in the
 * AtomicLong base and forwarded once main's Subscription arrives. An error from other reaches
 * downstream only while other is still active.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the main {@link Publisher} once the other {@link Publisher} signals an item or completes.
 *
 * @param <T> the value type of the main Publisher
 * @param <U> the value type of the other Publisher
 */
public final class TakeUntilFlowable<T, U> extends Flowable<T> {

    public final Publisher<? extends T> main;

    public final Publisher<U> other;

    /**
     * Constructs the operator with the main publisher and the other publisher that triggers its subscription.
     *
     * @param main  the Publisher whose values are relayed once the other Publisher signals
     * @param other the Publisher that has to signal onNext or onComplete to start the relay
     */
    public TakeUntilFlowable(Publisher<? extends T> main, Publisher<U> other) {
        this.main = main;
        this.other = other;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        TakeUntilMainSubscriber<T> parent = new TakeUntilMainSubscriber<>(s, main);
        // Downstream gets its Subscription before other is subscribed, so early requests and
        // cancellation are already in place when main starts.
        s.onSubscribe(parent);

        other.subscribe(parent.otherSubscriber);
    }

    public static final class TakeUntilMainSubscriber<T> extends AtomicLong implements FlowableSubscriber<T>, Subscription {

        public static final long serialVersionUID = 2259811067697317255L;

        public final Subscriber<? super T> downstream;

        public final AtomicReference<Subscription> mainSubscription;

        public final OtherSubscriber otherSubscriber;

        public final Publisher<? extends T> main;

        public TakeUntilMainSubscriber(Subscriber<? super T> downstream, Publisher<? extends T> main) {
            this.downstream = downstream;
            this.main = main;
            this.otherSubscriber = new OtherSubscriber();
            this.mainSubscription = new AtomicReference<>();
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Installs main's Subscription once and passes it any demand requested so far. If
            // cancel already ran, the incoming subscription is cancelled instead.
            SubscriptionHelper.deferredSetOnce(mainSubscription, this, s);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                // Before main is subscribed, the amount is added to the pending total; afterwards,
                // it goes straight to main.
                SubscriptionHelper.deferredRequest(mainSubscription, this, n);
            }
        }

        @Override
        public void cancel() {
            // Cancels both sides, so a main subscription that arrives after this call is cancelled
            // too.
            SubscriptionHelper.cancel(otherSubscriber);
            SubscriptionHelper.cancel(mainSubscription);
        }


        public void subscribeMain() {
            main.subscribe(this);
        }

        public final class OtherSubscriber extends AtomicReference<Subscription>
        implements FlowableSubscriber<Object> {

            public static final long serialVersionUID = -3892798459447644106L;

            @Override
            public void onSubscribe(Subscription s) {
                // Requests without bound, since any item from other is enough to start main.
                if (SubscriptionHelper.setOnce(this, s)) {
                    s.request(Long.MAX_VALUE);
                }
            }

            @Override
            public void onNext(Object t) {
                Subscription s = get();
                if (s != SubscriptionHelper.CANCELLED) {
                    // Marks other as done before cancelling it, so a later onComplete or onError
                    // from other cannot subscribe main a second time or reach downstream.
                    lazySet(SubscriptionHelper.CANCELLED);
                    s.cancel();
                    subscribeMain();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Once other has been cancelled, by its own first item or by downstream cancel,
                // its error no longer belongs to this stream and goes to RxJavaPlugins.
                if (get() != SubscriptionHelper.CANCELLED) {
                    downstream.onError(t);
                } else {
                    RxJavaPlugins.onError(t);
                }
            }

            @Override
            public void onComplete() {
                // Completion without any item also starts main; after an item, the CANCELLED mark
                // prevents a second subscription.
                if (get() != SubscriptionHelper.CANCELLED) {
                    subscribeMain();
                }
            }

        }
    }
}
