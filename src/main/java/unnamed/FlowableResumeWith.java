/*
 * Runs a Completable first and, once it completes, continues with a Publisher whose items go to
 * the same subscriber. A single ResumeSubscriber serves both phases: it is the CompletableObserver
 * for the first source, the Subscriber for the Publisher, and the Subscription handed downstream.
 * Demand requested before the Publisher subscribes is held in an AtomicLong and forwarded when its
 * Subscription arrives. An error from either phase is passed downstream and ends the stream.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class FlowableResumeWith<R> extends Flowable<R> {

    public final CompletableSource source;
    public final Publisher<? extends R> other;

    public FlowableResumeWith(CompletableSource source, Publisher<? extends R> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(Subscriber<? super R> s) {
        // Only the Completable is subscribed here; the Publisher is subscribed later, from
        // onComplete.
        ResumeSubscriber<R> observer = new ResumeSubscriber<R>(s, other);
        source.subscribe(observer);
    }

    public static final class ResumeSubscriber<R> extends AtomicReference<Subscription>
            implements FlowableSubscriber<R>, CompletableObserver, Subscription {

        public static final long serialVersionUID = -8948264376121066672L;
        public final Subscriber<? super R> downstream;
        public Publisher<? extends R> other;
        public Disposable upstream;
        public final AtomicLong requested;

        public ResumeSubscriber(Subscriber<? super R> downstream, Publisher<? extends R> other) {
            this.downstream = downstream;
            this.other = other;
            this.requested = new AtomicLong();
        }

        @Override
        public void onSubscribe(Subscription s) {
            // deferredSetOnce stores the Publisher's Subscription in this AtomicReference and
            // requests whatever demand has built up in requested so far.
            SubscriptionHelper.deferredSetOnce(this, requested, s);
        }

        @Override
        public void onSubscribe(Disposable s) {
            if (DisposableHelper.validate(upstream, s)) {
                upstream = s;
                // Downstream gets this object as its Subscription as soon as the Completable
                // subscribes, so it can request before the Publisher exists.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(R r) {
            downstream.onNext(r);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            Publisher<? extends R> pub = other;
            if (pub == null) {
                downstream.onComplete();
            } else {
                // Clearing other before subscribing means the Publisher's own completion, which
                // also arrives here, completes downstream instead of subscribing again.
                other = null;
                pub.subscribe(this);
            }
        }

        @Override
        public void request(long n) {
            SubscriptionHelper.deferredRequest(this, requested, n);
        }

        @Override
        public void cancel() {
            // Cancelling disposes the Completable's Disposable and cancels the Publisher's
            // Subscription, covering whichever phase is active.
            upstream.dispose();
            SubscriptionHelper.cancel(this);
        }
    }
}
