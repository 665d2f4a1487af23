/*
 * Relays the source's items and, if the source completes without emitting any, subscribes to the
 * other Publisher and relays its items instead. One subscriber serves both phases. firstSource
 * starts true and is cleared by the first item or the first completion, and it decides whether
 * onComplete switches or finishes. The downstream receives a SubscriptionArbiter holding whichever
 * upstream Subscription is current.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionArbiter;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class SwitchOnComplete<T>
        extends SourceOperator<T, T> {
    public final Publisher<? extends T> other;

    public SwitchOnComplete(Flowable<T> flowable, Publisher<? extends T> publisher) {
        super(flowable);
        this.other = publisher;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> subscriber) {
        SwitchOnCompleteSubscriber<T> switchOnCompleteSubscriber = new SwitchOnCompleteSubscriber<T>(subscriber, this.other);
        subscriber.onSubscribe(switchOnCompleteSubscriber.arbiter);
        this.source.subscribe(switchOnCompleteSubscriber);
    }

    public static final class SwitchOnCompleteSubscriber<T>
            implements FlowableSubscriber<T> {
        public final Subscriber<? super T> downstream;
        public boolean firstSource;
        public final Publisher<? extends T> other;
        public final SubscriptionArbiter arbiter = new SubscriptionArbiter(false);

        public SwitchOnCompleteSubscriber(Subscriber<? super T> subscriber, Publisher<? extends T> publisher) {
            this.downstream = subscriber;
            this.other = publisher;
            this.firstSource = true;
        }

        @Override
        public void onComplete() {
            // An empty source completes with the flag still true, so other is subscribed. When
            // other completes the flag is false and the downstream completes. A source that
            // emitted anything completes the downstream directly.
            if (this.firstSource) {
                this.firstSource = false;
                this.other.subscribe(this);
            } else {
                this.downstream.onComplete();
            }
        }


        @Override
        public void onError(Throwable throwable) {
            this.downstream.onError(throwable);
        }

        @Override
        public void onNext(T t) {
            // Any item from either source clears the flag, so the next completion ends the stream.
            if (this.firstSource) {
                this.firstSource = false;
            }
            this.downstream.onNext(t);
        }

        @Override
        public void onSubscribe(Subscription subscription) {
            // The arbiter was built with cancelOnReplace false, so installing the other source's
            // subscription does not cancel the finished one.
            this.arbiter.setSubscription(subscription);
        }

    }

}
