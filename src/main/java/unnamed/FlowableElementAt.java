/*
 * Emits as a Maybe the item at a zero-based index of a Flowable, or completes empty when the
 * source ends first. subscribeActual subscribes an ElementAtSubscriber that requests exactly index
 * + 1 items and counts them in produced. On a match it cancels upstream and reports success.
 * Errors and completion pass through unless an item was already delivered. getFlow builds the same
 * operation as a Flowable through FlowableElementAtMaybe.
 */
package unnamed;

public final class FlowableElementAt<T> extends Maybe<T> implements FlowSource<T> {
    public final long index;
    public final Flowable<T> source;

    public FlowableElementAt(Flowable<T> source, long index) {
        this.source = source;
        this.index = index;
    }

    @Override
    public Flowable<T> getFlow() {
        return RxJavaPlugins.onAssembly(new FlowableElementAtMaybe<>(this.source, this.index, null, false));
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> observer) {
        this.source.subscribe(new ElementAtSubscriber<>(observer, this.index));
    }

    public static final class ElementAtSubscriber<T> implements FlowableSubscriber<T>, Disposable {
        public final SingleObserver2<? super T> downstream;
        public boolean done;
        public long produced;
        public final long targetIndex;
        public Subscription upstream;

        public ElementAtSubscriber(SingleObserver2<? super T> actual, long index) {
            this.downstream = actual;
            this.targetIndex = index;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                this.downstream.onSubscribe(this);
                // Exactly index + 1 items are needed to reach the target, so no more are
                // requested.
                s.request(this.targetIndex + 1);
            }
        }

        @Override
        public void onNext(T value) {
            if (this.done) {
                return;
            }
            long j = this.produced;
            // produced counts items already skipped: for index 2 the first two items raise it to 1
            // and then 2, and the third item matches.
            if (j == this.targetIndex) {
                this.done = true;
                this.upstream.cancel();
                this.upstream = SubscriptionHelper.CANCELLED;
                this.downstream.onSuccess(value);
                return;
            }
            this.produced = j + 1;
        }

        @Override
        public void onError(Throwable e) {
            // Once success was sent the downstream is finished, so a late error goes to the global
            // handler instead.
            if (this.done) {
                RxJavaPlugins.onError(e);
                return;
            }
            this.done = true;
            this.upstream = SubscriptionHelper.CANCELLED;
            this.downstream.onError(e);
        }

        @Override
        public void onComplete() {
            this.upstream = SubscriptionHelper.CANCELLED;
            if (!this.done) {
                this.done = true;
                this.downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            this.upstream.cancel();
            this.upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return this.upstream == SubscriptionHelper.CANCELLED;
        }
    }
}
