/*
 * Serializes emissions to a downstream subscriber with a work-in-progress counter and a requested
 * counter inherited from PaddedState, plus a queue for values that cannot be emitted at once. A
 * caller that wins entry by moving wip from 0 to 1 may emit directly through i. A caller that
 * loses enqueues its value, and only the caller that raises wip from 0 drains. QueueFactory.drain
 * empties the queue using this object's done, cancelled, error and request accessors.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.MissingBackpressureException;

public abstract class QueueDrainSubscriber<T, U, V> extends PaddedState implements al7<T>, sle<U, V> {
    public volatile boolean cancelled;
    public volatile boolean done;
    public final m5i<? super V> downstream;
    public Throwable error;
    public final ConcurrentQueue<U> queue;

    @Override
    public boolean i(m5i<? super V> actual, U v) {
        return false;
    }

    @Override
    public final boolean d() {
        return this.cancelled;
    }

    @Override
    public final boolean c() {
        return this.done;
    }

    @Override
    public final Throwable j() {
        return this.error;
    }

    public final boolean enter() {
        // The plain read first skips the compareAndSet when another thread is already in the drain
        // loop.
        return this.wip.get() == 0 && this.wip.compareAndSet(0, 1);
    }

    public QueueDrainSubscriber(m5i<? super V> actual, ConcurrentQueue<U> queue) {
        this.downstream = actual;
        this.queue = queue;
    }

    @Override
    public final int a(int m) {
        return this.wip.addAndGet(m);
    }

    @Override
    public final long e() {
        return this.requested.get();
    }

    @Override
    public final long h(long n) {
        return this.requested.addAndGet(-n);
    }

    @Override
    public final boolean b() {
        return this.wip.getAndIncrement() == 0;
    }

    public final void emitValueOrError(U v, boolean delayError, e85 dispose) {
        m5i<? super V> s = this.downstream;
        ConcurrentQueue<U> q = this.queue;
        // When there is no request left, cancelled is set, the resource is disposed and downstream
        // gets a backpressure error, all before anything else is emitted.
        if (enter()) {
            long r = this.requested.get();
            if (r == 0) {
                this.cancelled = true;
                dispose.dispose();
                s.onError(MissingBackpressureException.createDefault());
                return;
            }
            // A direct emit is tried only when the queue is empty. Otherwise the value joins the
            // queue behind older items so that order is kept.
            if (q.isEmpty()) {
                // One unit of demand is consumed only when i reports an emission and demand is not
                // unbounded at Long.MAX_VALUE.
                if (i(s, v) && r != Long.MAX_VALUE) {
                    h(1L);
                }
                // A non-zero result means other callers added work meanwhile, so control falls
                // through to drain.
                if (a(-1) == 0) {
                    return;
                }
            } else {
                q.offer(v);
            }
        } else {
            q.offer(v);
            // Only the caller that raises wip from 0 drains. The others leave their value for it.
            if (!b()) {
                return;
            }
        }
        QueueFactory.drain(q, s, delayError, dispose, this);
    }

    public final void emitValue(U v, boolean delayError, e85 dispose) {
        m5i<? super V> s = this.downstream;
        ConcurrentQueue<U> q = this.queue;
        // Unlike emitValueOrError, this ignores any queued items on entry, and on zero demand it
        // does not set cancelled.
        if (enter()) {
            long required = this.requested.get();
            if (required == 0) {
                dispose.dispose();
                s.onError(MissingBackpressureException.createDefault());
                return;
            }
            if (i(s, v) && required != Long.MAX_VALUE) {
                h(1L);
            }
            if (a(-1) == 0) {
                return;
            }
        } else {
            q.offer(v);
            if (!b()) {
                return;
            }
        }
        QueueFactory.drain(q, s, delayError, dispose, this);
    }

    public final void request3(long n) {
        if (s5i.k(n)) {
            s11.a(this.requested, n);
        }
    }
}
