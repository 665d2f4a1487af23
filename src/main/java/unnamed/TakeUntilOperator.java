package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source only after other emits its first item or completes. An error from other
 * goes downstream instead.
 */
public final class TakeUntilOperator<T, U> extends UpstreamMaybe<T, T> {
    public final Publisher<U> other;

    public TakeUntilOperator(SingleSource<T> source, Publisher<U> other) {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> observer) {
        // Only other is subscribed here; the source waits inside the subscriber.
        this.other.subscribe(new TakeUntilMainSubscriber<>(observer, this.source));
    }

    public static final class DownstreamObserver<T> extends AtomicReference<Disposable> implements SingleObserver2<T> {
        public static final long serialVersionUID = 706635022205076709L;
        public final SingleObserver2<? super T> downstream;

        public DownstreamObserver(SingleObserver2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.i(this, d);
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
        public SingleSource<T> source;
        public Subscription upstream;

        public TakeUntilMainSubscriber(SingleObserver2<? super T> actual, SingleSource<T> source) {
            this.downstreamObserver = new DownstreamObserver<>(actual);
            this.source = source;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                // Downstream gets this subscriber as its Disposable before any request, so it can
                // cancel while waiting.
                this.downstreamObserver.downstream.onSubscribe(this);
                // Requests without limit, because only the first signal from other matters.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(Object t) {
            Subscription subscription = this.upstream;
            SubscriptionHelper cancelled = SubscriptionHelper.CANCELLED;
            // Only the first item counts. Cancelling and marking CANCELLED turns later signals
            // from other into no-ops.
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
            if (subscription != cancelled) {
                this.upstream = cancelled;
                this.downstreamObserver.downstream.onError(t);
            } else {
                // An error that arrives after the switch goes to the global handler, not
                // downstream.
                RxJavaPlugins.onError(t);
            }
        }

        @Override
        public void onComplete() {
            Subscription subscription = this.upstream;
            SubscriptionHelper cancelled = SubscriptionHelper.CANCELLED;
            if (subscription != cancelled) {
                this.upstream = cancelled;
                subscribeSource();
            }
        }

        public void subscribeSource() {
            SingleSource<T> singleSource = this.source;
            // source is cleared so it is subscribed once and not kept alive afterwards.
            this.source = null;
            singleSource.subscribe(this.downstreamObserver);
        }

        @Override
        public void dispose() {
            // Disposal cancels other and also disposes any source subscription the observer holds.
            this.upstream.cancel();
            this.upstream = SubscriptionHelper.CANCELLED;
            DisposableHelper.dispose(this.downstreamObserver);
        }

        @Override
        public boolean isDisposed() {
            // Disposed state is read only from the observer's held reference.
            return DisposableHelper.isDisposed(this.downstreamObserver.get());
        }
    }
}
