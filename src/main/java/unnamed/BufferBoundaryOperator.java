/*
 * Gathers upstream items into a buffer created by bufferSupplier. Each time the boundary source
 * emits, the full buffer is sent downstream and a fresh one takes its place. Completion of either
 * the upstream or the boundary sends the last buffer through the queue. An error from either
 * source disposes both and is passed downstream. Access to the buffer field is guarded by
 * synchronized(this), and a null buffer means the final buffer has already been taken.
 */
package unnamed;

import java.util.Collection;
import java.util.Objects;

public final class BufferBoundaryOperator<T, U extends Collection<? super T>, B> extends AbstractObservable<T, U> {
    public final ObservableSource<B> boundary;
    public final ThrowingSupplier<U> bufferSupplier;

    public BufferBoundaryOperator(ObservableSource<T> source, ObservableSource<B> boundary, ThrowingSupplier<U> bufferSupplier) {
        super(source);
        this.boundary = boundary;
        this.bufferSupplier = bufferSupplier;
    }

    @Override
    public void subscribeActual(Observer2<? super U> observer) {
        // SerializedObserver is used because the upstream and the boundary may signal on different
        // threads.
        source.subscribe(new BufferBoundaryObserver<T, U, B>(new SerializedObserver<U>(observer), bufferSupplier, boundary));
    }

    public static final class BufferBoundaryObserver<T, U extends Collection<? super T>, B> extends QueueDrainObserver2<T, U, U> implements Disposable {
        public final ThrowingSupplier<U> bufferSupplier;
        public final ObservableSource<B> boundary;

        public Disposable upstream;

        public Disposable boundarySubscription;

        public U buffer;

        public BufferBoundaryObserver(Observer2<? super U> actual, ThrowingSupplier<U> bufferSupplier, ObservableSource<B> boundary) {
            super(actual, new MpscLinkedQueue<U>());
            this.bufferSupplier = bufferSupplier;
            this.boundary = boundary;
        }

        @Override
        public void dispose() {
            if (!cancelled) {
                cancelled = true;

                boundarySubscription.dispose();
                upstream.dispose();

                // enter() claims drain ownership, so the queue is cleared only when no drain is
                // running at the same time.
                if (enter()) {
                    queue.clear();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                U b;

                try {
                    // The first buffer is created before downstream is told about the
                    // subscription. If the supplier fails, cancelled is set and upstream is
                    // disposed before the error is reported.
                    b = (U) Objects.requireNonNull(bufferSupplier.get(), "The buffer supplied is null");
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);

                    cancelled = true;
                    d.dispose();
                    CompletableErrors.fail(e, downstream);
                    return;
                }

                buffer = b;

                BoundaryObserver<T, U, B> bs = new BoundaryObserver<T, U, B>(this);
                boundarySubscription = bs;

                // Downstream gets its subscription before the boundary is subscribed, so a dispose
                // made during onSubscribe is caught by the cancelled check and the boundary is
                // never subscribed.
                downstream.onSubscribe(this);

                if (!cancelled) {
                    boundary.subscribe(bs);
                }
            }
        }

        @Override
        public void onNext(T t) {
            synchronized (this) {
                U b = buffer;
                // After completion the buffer is null, so items that arrive late are dropped.
                if (b != null) {
                    b.add(t);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            dispose();
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            U b;
            synchronized (this) {
                b = buffer;
                if (b == null) {
                    return;
                }
                // The buffer is set to null under the lock, so a second completion, for example
                // from the boundary after the upstream, returns early, and emit finds nothing to
                // swap.
                buffer = null;
            }
            queue.offer(b);
            done = true;
            if (enter()) {
                QueueFactory.drain(queue, downstream, false, this, this);
            }
        }

        public void emit() {
            U next;

            try {
                // The replacement buffer is created outside the lock, so the supplier is never
                // called while the lock is held.
                next = (U) Objects.requireNonNull(bufferSupplier.get(), "The buffer supplied is null");
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                dispose();
                downstream.onError(e);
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

            // The buffer that was taken out goes downstream through the base class's ordered emit,
            // which ends in accept.
            fastPathOrderedEmit(b, false, this);
        }

        @Override
        public void accept(Observer2<? super U> a, U v) {
            downstream.onNext(v);
        }
    }

    public static final class BoundaryObserver<T, U extends Collection<? super T>, B> extends InnerObserver<B> {
        public final BufferBoundaryObserver<T, U, B> parent;

        public BoundaryObserver(BufferBoundaryObserver<T, U, B> parent) {
            this.parent = parent;
        }

        @Override
        public void onNext(B t) {
            parent.emit();
        }

        @Override
        public void onError(Throwable t) {
            // A boundary error or completion is handled exactly like the same signal from the
            // upstream.
            parent.onError(t);
        }

        @Override
        public void onComplete() {
            parent.onComplete();
        }
    }
}
