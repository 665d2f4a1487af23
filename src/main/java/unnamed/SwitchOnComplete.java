package unnamed;

/**
 * Emits the source. The other publisher is subscribed only when the source completes without
 * emitting anything. Errors from either publisher end the stream.
 */
public final class SwitchOnComplete<T>
        extends u4<T, T> {
    public final kbe<? extends T> other;

    public SwitchOnComplete(ff7<T> flowable, kbe<? extends T> publisher) {
        super(flowable);
        this.other = publisher;
    }

    @Override
    public void W6(m5i<? super T> subscriber) {
        SwitchOnCompleteSubscriber<T> switchOnCompleteSubscriber = new SwitchOnCompleteSubscriber<T>(subscriber, this.other);
        // Downstream gets the arbiter once, so its requests and cancellation reach whichever
        // upstream is current.
        subscriber.onSubscribe(switchOnCompleteSubscriber.arbiter);
        this.b.V6(switchOnCompleteSubscriber);
    }

    public static final class SwitchOnCompleteSubscriber<T>
            implements al7<T> {
        public final m5i<? super T> downstream;
        public boolean firstSource;
        public final kbe<? extends T> other;
        public final q5i arbiter = new q5i(false);

        public SwitchOnCompleteSubscriber(m5i<? super T> subscriber, kbe<? extends T> publisher) {
            this.downstream = subscriber;
            this.other = publisher;
            this.firstSource = true;
        }

        @Override
        public void onComplete() {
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
            // Once an item arrives, the next onComplete goes straight to downstream.
            if (this.firstSource) {
                this.firstSource = false;
            }
            this.downstream.onNext(t);
        }

        @Override
        public void onSubscribe(o5i subscription) {
            this.arbiter.i(subscription);
        }

    }

}
