/*
 * Delays subscribing to a MaybeSource until another Publisher emits its first item or completes,
 * then relays the Maybe's success, error or completion downstream. subscribeActual subscribes a
 * TakeUntilMainSubscriber to the other publisher; it hands itself to the downstream as the
 * Disposable and requests without limit. On the first onNext or onComplete it marks upstream as
 * CANCELLED and subscribes its DownstreamObserver to the source. An error from the other publisher
 * before that goes downstream instead, and the source is then never subscribed. The CANCELLED
 * marker in upstream keeps each of these paths from firing twice.
 */
package unnamed;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicReference;

public final class TakeUntilOperator<T, U> extends UpstreamMaybe<T, T> {
    public final Publisher<U> other;

    public TakeUntilOperator(MaybeSource<T> source, Publisher<U> other) {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        this.other.subscribe(new TakeUntilMainSubscriber<>(observer, this.source));
    }

    /**
     * Extends AtomicReference to hold the source's Disposable so the outer subscriber can dispose
     * it; every signal is forwarded unchanged.
     */
    public static final class DownstreamObserver<T> extends AtomicReference<Disposable> implements MaybeObserver<T> {
        public static final long serialVersionUID = 706635022205076709L;
        public final MaybeObserver<? super T> downstream;

        public DownstreamObserver(MaybeObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce stores the source's Disposable; if dispose already ran, the incoming one is
            // disposed right away.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onSuccess(T t) {
            this.downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }
    }

    public static final class TakeUntilMainSubscriber<T> implements FlowableSubscriber<Object>, Disposable {
        public final DownstreamObserver<T> downstreamObserver;
        /**
         * Set to null once subscribed, so the source is subscribed a single time and its reference
         * is dropped.
         */
        public MaybeSource<T> source;
        public Subscription upstream;

        public TakeUntilMainSubscriber(MaybeObserver<? super T> actual, MaybeSource<T> source) {
            this.downstreamObserver = new DownstreamObserver<>(actual);
            this.source = source;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate accepts only the first Subscription; a second one is cancelled and
            // reported.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                // Downstream receives this object, so its dispose reaches whichever stage is
                // active.
                this.downstreamObserver.downstream.onSubscribe(this);
                // Requests without limit because only the first signal is used.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            Subscription subscription = this.upstream;
            SubscriptionHelper cancelled = SubscriptionHelper.CANCELLED;
            // On the first item: cancel the other publisher, mark it done so later onNext, onError
            // or onComplete calls are ignored, then switch to the source.
            if (subscription != cancelled) {
                subscription.cancel();
                this.upstream = cancelled;
                subscribeSource();
            }
        }

        @Override
        public void onError(Throwable t) {
            Subscription subscription = this.upstream;
            SubscriptionHelper cancelled = SubscriptionHelper.CANCELLED;
            // An error arriving after the switch can no longer reach downstream, so it goes to the
            // global RxJavaPlugins handler.
            if (subscription != cancelled) {
                this.upstream = cancelled;
                this.downstreamObserver.downstream.onError(t);
            } else {
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void onComplete() {
            Subscription subscription = this.upstream;
            SubscriptionHelper cancelled = SubscriptionHelper.CANCELLED;
            // Completion without any item also starts the source; no cancel is made since the
            // publisher has already ended.
            if (subscription != cancelled) {
                this.upstream = cancelled;
                subscribeSource();
            }
        }

        public void subscribeSource() {
            MaybeSource<T> singleSource = this.source;
            this.source = null;
            singleSource.subscribe(this.downstreamObserver);
        }

        @Override
        public void dispose() {
            // Cancels the other publisher, marks it done and disposes the source's subscription,
            // covering whichever stage is active.
            this.upstream.cancel();
            this.upstream = SubscriptionHelper.CANCELLED;
            DisposableHelper.dispose(this.downstreamObserver);
        }

        @Override
        public boolean isDisposed() {
            // Reports disposed only once the source-side reference holds the disposed marker that
            // dispose sets.
            return DisposableHelper.isDisposed(this.downstreamObserver.get());
        }
    }
}
