package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Succeeds with the main source's value, but only after the other source has succeeded.
 */
public final class UntilObservable<T, U> extends BaseSingle<T> {

    public final SingleValueSource<T> source;

    public final SingleValueSource<U> other;

    /**
     * Waits for the other source to succeed before subscribing to the main source.
     */
    public static final class UntilObserver<T, U> extends AtomicReference<ResourceHandle> implements ValueObserver<U>, ResourceHandle {
        public static final long serialVersionUID = -8565274649390031272L;
        public final ValueObserver<? super T> downstream;
        public final SingleValueSource<T> source;

        public UntilObserver(ValueObserver<? super T> actual, SingleValueSource<T> source) {
            this.downstream = actual;
            this.source = source;
        }

        @Override
        public void dispose() {
            DisposalHelper.disposeReference(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposalHelper.isDisposedHandle((ResourceHandle) get());
        }

        @Override
        public void onError(Throwable th) {
            this.downstream.onError(th);
        }

        @Override
        public void onSubscribe(ResourceHandle handle) {
            // Only the first handle is accepted, and downstream is told of the subscription just
            // once.
            if (DisposalHelper.trySetOnce(this, handle)) {
                this.downstream.onSubscribe(this);
            }
        }

        /**
         * The main source is subscribed only here. If the other source fails, the main source is
         * never subscribed and the error goes straight downstream.
         */
        @Override
        public void onSuccess(U u) {
            this.source.attach(new SingleForwarder<>(this, this.downstream));
        }
    }

    public UntilObservable(SingleValueSource<T> source, SingleValueSource<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeDownstream(ValueObserver<? super T> observer) {
        // Subscribing starts only the other source.
        this.other.attach(new UntilObserver<>(observer, this.source));
    }
}
