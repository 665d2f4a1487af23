/*
 * Holds every upstream item until the source ends, then emits only the items that arrived within
 * the last `time` units of the scheduler clock, capped at the newest `count`. The subscriber
 * requests everything from upstream and buffers each item as a timestamp/value pair in a
 * single-producer queue. It trims the queue on every item and again at termination. drain replays
 * what is left only after `done` is set, and it respects downstream demand. The inherited
 * AtomicInteger acts as a work-in-progress counter, so request, cancel and the terminal signals
 * never run the emission loop concurrently. delayError decides whether an error waits behind the
 * buffered items.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.operators.SpscLinkedArrayQueue;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class FlowableTakeLastTimed<T> extends SourceOperator<T, T> {

    /**
     * Most items kept; Long.MAX_VALUE switches the count limit off in trim.
     */
    public final long count;

    public final long time;

    public final TimeUnit unit;

    public final Scheduler scheduler;

    /**
     * Chunk size for the linked queue, which grows as needed, not a cap on buffered items.
     */
    public final int bufferSize;

    public final boolean delayError;

    public FlowableTakeLastTimed(Flowable<T> source, long count, long time, TimeUnit unit, Scheduler scheduler, int bufferSize, boolean delayError) {
        super(source);
        this.count = count;
        this.time = time;
        this.unit = unit;
        this.scheduler = scheduler;
        this.bufferSize = bufferSize;
        this.delayError = delayError;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        source.subscribe(new TakeLastTimedSubscriber<T>(s, count, time, unit, scheduler, bufferSize, delayError));
    }

    /**
     * The inherited integer counts pending drain requests; only the caller that moves it from 0
     * runs the loop.
     */
    public static final class TakeLastTimedSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

        public static final long serialVersionUID = -5677354903406201275L;
        public final Subscriber<? super T> downstream;
        public final long count;
        public final long time;
        public final TimeUnit unit;
        public final Scheduler scheduler;
        /**
         * Entries alternate Long timestamp and value, so each item takes two slots.
         */
        public final SpscLinkedArrayQueue<Object> queue;
        public final boolean delayError;

        public Subscription upstream;
        public volatile boolean cancelled;

        public final AtomicLong requested = new AtomicLong();

        public volatile boolean done;
        /**
         * Written before the volatile `done`, so a drain that sees `done` also sees the error.
         */
        public Throwable error;

        public TakeLastTimedSubscriber(Subscriber<? super T> actual, long count, long time, TimeUnit unit, Scheduler scheduler, int bufferSize, boolean delayError) {
            this.downstream = actual;
            this.count = count;
            this.time = time;
            this.unit = unit;
            this.scheduler = scheduler;
            this.queue = new SpscLinkedArrayQueue<Object>(bufferSize);
            this.delayError = delayError;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(upstream, s)) {
                upstream = s;

                downstream.onSubscribe(this);

                // Upstream must deliver every item to know which ones are last, so backpressure is
                // applied only toward downstream.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void onNext(T t) {
            SpscLinkedArrayQueue<Object> q = queue;

            long now = scheduler.now(unit);
            // The two-argument offer enqueues timestamp and value together, keeping the pairs
            // aligned.
            q.offer(now, t);

            // Trimming on each arrival keeps the buffer near the window and count limits instead
            // of holding the whole stream.
            trim(now, q);
        }

        @Override
        public void onError(Throwable t) {
            // Without delayError, checkTerminated clears the queue and signals the error at once,
            // so trimming first would gain nothing.
            if (delayError) {
                trim(scheduler.now(unit), queue);
            }
            error = t;
            done = true;
            drain();
        }

        @Override
        public void onComplete() {
            // Drops items that aged out by completion time, e.g. time=5, items at 1 and 8,
            // completion at 10: 1 < 10-5 is dropped, 8 is kept.
            trim(scheduler.now(unit), queue);
            done = true;
            drain();
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(requested, n);
                drain();
            }
        }

        @Override
        public void cancel() {
            if (!cancelled) {
                cancelled = true;
                upstream.cancel();

                // If no drain is running, the queue is cleared here; otherwise the running drain
                // sees `cancelled` and clears it.
                if (getAndIncrement() == 0) {
                    queue.clear();
                }
            }
        }

        public void trim(long now, SpscLinkedArrayQueue<Object> q) {
            long time = this.time;
            long count = this.count;

            boolean unbounded = count == Long.MAX_VALUE;

            // The queue holds (timestamp, value) pairs, so its size is twice the item count
            while (!q.isEmpty()) {
                // Only the head is checked because entries are in arrival order. Example for the
                // count test: count=2 with three items gives size 6, and 6>>1=3 > 2, so the oldest
                // pair goes.
                if ((Long) q.peek() < now - time
                        || (!unbounded && (q.size() >> 1) > count)) {
                    q.poll();
                    q.poll();
                } else {
                    break;
                }
            }
        }

        public void drain() {
            if (getAndIncrement() != 0) {
                return;
            }

            final Subscriber<? super T> a = downstream;
            final SpscLinkedArrayQueue<Object> q = queue;
            final boolean delayError = this.delayError;

            int missed = 1;

            for (;;) {

                // Nothing is emitted before termination; earlier requests only add to `requested`.
                if (done) {
                    if (checkTerminated(q.isEmpty(), a, delayError)) {
                        return;
                    }

                    long r = requested.get();
                    long e = 0L;

                    while (true) {
                        // A null peek means the queue is empty, which is the only point where a
                        // delayed terminal signal may go out.
                        if (checkTerminated(q.peek() == null, a, delayError)) {
                            return;
                        }

                        if (r == e) {
                            if (e != 0L) {
                                BackpressureHelper.produced(requested, e);
                            }
                            break;
                        }

                        // The first poll discards the timestamp; the second yields the value.
                        q.poll();
                        @SuppressWarnings("unchecked")
                        T v = (T) q.poll();

                        a.onNext(v);

                        e++;
                    }
                }

                // Loops again if request, cancel or a terminal signal called drain while this pass
                // ran.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        /**
         * `d` means the queue is empty. With delayError, the error or completion waits until the
         * buffer is drained; without it, an error wins at once and discards the buffer.
         */
        public boolean checkTerminated(boolean d, Subscriber<? super T> a, boolean delayError) {
            if (cancelled) {
                queue.clear();
                return true;
            }
            if (delayError) {
                if (d) {
                    Throwable e = error;
                    if (e != null) {
                        a.onError(e);
                    } else {
                        a.onComplete();
                    }
                    return true;
                }
            } else {
                Throwable e = error;
                if (e != null) {
                    queue.clear();
                    a.onError(e);
                    return true;
                } else
                if (d) {
                    a.onComplete();
                    return true;
                }
            }
            return false;
        }
    }
}
