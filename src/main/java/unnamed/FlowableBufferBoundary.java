/*
 * Collects upstream items into a buffer, and each time the boundary publisher emits, hands the
 * current buffer downstream and swaps in a fresh one from the supplier. The buffer field is shared
 * by the main and boundary paths and guarded by synchronized(this). Completion of either source
 * flushes the last buffer once, and an error from either cancels both.
 */
package unnamed;

import java.util.Collection;
import java.util.Objects;

public final class FlowableBufferBoundary<T, U extends Collection<? super T>, B> extends SourceOperator<T, U> {
    public final Publisher<B> boundary;
    public final ThrowingSupplier<U> bufferSupplier;

    public FlowableBufferBoundary(Flowable<T> source, Publisher<B> boundary, ThrowingSupplier<U> bufferSupplier) {
        super(source);
        this.boundary = boundary;
        this.bufferSupplier = bufferSupplier;
    }

    @Override
    public void subscribeActual(Subscriber<? super U> s) {
        // The downstream is wrapped in a SerializedSubscriber because the main and boundary
        // sources can signal it from different threads.
        source.subscribe(new BufferBoundaryMainSubscriber<T, U, B>(new SerializedSubscriber<U>(s), bufferSupplier, boundary));
    }

    public static final class BufferBoundaryMainSubscriber<T, U extends Collection<? super T>, B>
            extends QueueDrainSubscriber<T, U, U> implements Subscription, Disposable {

        public final ThrowingSupplier<U> bufferSupplier;
        public final Publisher<B> boundary;

        public Subscription upstream;

        public Disposable boundarySubscriber;

        public U buffer;

        public BufferBoundaryMainSubscriber(Subscriber<? super U> actual, ThrowingSupplier<U> bufferSupplier,
                                            Publisher<B> boundary) {
            super(actual, new MpscLinkedQueue<U>());
            this.bufferSupplier = bufferSupplier;
            this.boundary = boundary;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                U b;
                try {
                    // A supplier failure here cancels upstream and reports the error through
                    // EmptySubscription before any boundary subscription exists.
                    b = Objects.requireNonNull(bufferSupplier.get(), "The buffer supplied is null");
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    cancelled = true;
                    s.cancel();
                    EmptySubscription.error(e, downstream);
                    return;
                }

                buffer = b;

                BufferBoundarySubscriber<T, U, B> bs = new BufferBoundarySubscriber<T, U, B>(this);
                boundarySubscriber = bs;

                // Downstream may cancel inside onSubscribe; if it does, neither is upstream
                // requested nor the boundary subscribed. Upstream is requested unbounded, and only
                // boundary emissions split it into buffers.
                downstream.onSubscribe(this);

                if (!cancelled) {
                    s.request(Long.MAX_VALUE);
                    boundary.subscribe(bs);
                }
            }
        }

        @Override
        public void onNext(T t) {
            synchronized (this) {
                U b = buffer;
                if (b != null) {
                    // After completion the buffer is null, so later items are dropped.
                    b.add(t);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            cancel();
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            U b;
            synchronized (this) {
                // Clearing the buffer under the lock makes the flush happen once, even when both
                // upstream and boundary complete.
                b = buffer;
                if (b == null) {
                    return;
                }
                buffer = null;
            }
            queue.offer(b);
            done = true;
            if (enter()) {
                QueueFactory.drainLoop(queue, downstream, false, this, this);
            }
        }

        @Override
        public void request(long n) {
            request3(n);
        }

        @Override
        public void cancel() {
            if (!cancelled) {
                cancelled = true;
                boundarySubscriber.dispose();
                upstream.cancel();

                // The queue is cleared only when enter() grants this call the drain.
                if (enter()) {
                    queue.clear();
                }
            }
        }

        @Override
        public void dispose() {
            cancel();
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public boolean accept(Subscriber<? super U> subscriber, U v) {
            downstream.onNext(v);
            return true;
        }

        /**
         * The next buffer is obtained outside the lock and swapped in under it. If the buffer is
         * already null because of completion, the new buffer is discarded and nothing is emitted.
         */
        public void emit() {
            U next;
            try {
                next = Objects.requireNonNull(bufferSupplier.get(), "The buffer supplied is null");
            } catch (Throwable t) {
                Exceptions.throwIfFatal(t);
                cancel();
                downstream.onError(t);
                return;
            }

            U b;

            synchronized (this) {
                b = buffer;
                if (b == null) {
                    return;
                }
                buffer = next;
            }
            emitValue(b, false, this);
        }
    }

    /**
     * Each boundary item triggers one buffer hand-off in the parent; the boundary's error or
     * completion ends the parent the same way upstream's would.
     */
    public static final class BufferBoundarySubscriber<T, U extends Collection<? super T>, B>
            extends ResourceSubscriber<B> {

        public final BufferBoundaryMainSubscriber<T, U, B> parent;

        public BufferBoundarySubscriber(BufferBoundaryMainSubscriber<T, U, B> parent) {
            this.parent = parent;
        }

        @Override
        public void onNext(B t) {
            parent.emit();
        }

        @Override
        public void onError(Throwable t) {
            parent.onError(t);
        }

        @Override
        public void onComplete() {
            parent.onComplete();
        }
    }
}
