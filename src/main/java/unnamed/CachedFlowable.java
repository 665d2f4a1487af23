/*
 * Replays one upstream sequence to any number of subscribers by storing every item in a linked
 * list of fixed-size arrays (chunks) that is never trimmed. The upstream is subscribed at most
 * once, when the first subscriber arrives, and is asked for an unbounded amount; each subscriber's
 * own demand is enforced only in drain. onNext appends to the tail chunk and drains every
 * subscriber currently registered. onError and onComplete swap the subscriber array for TERMINATED
 * and drain each one a last time. Each CachedSubscription keeps its own read position and uses its
 * AtomicInteger value as a work counter, so only one thread runs drain for it at a time.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class CachedFlowable<T> extends SourceOperator<T, T> implements FlowableSubscriber<T> {

    /**
     * EMPTY and TERMINATED are both empty arrays but distinct instances; add and remove tell them
     * apart by identity, while hasSubscribers reports false for both.
     */
    public static final CachedSubscription[] EMPTY = new CachedSubscription[0];
    public static final CachedSubscription[] TERMINATED = new CachedSubscription[0];

    @SuppressWarnings("rawtypes")
    public final AtomicReference<CachedSubscription[]> subscribers;

    public final int bufferSize;

    public final AtomicBoolean started;

    /**
     * Every new CachedSubscription starts reading here, so a late subscriber replays the whole
     * history.
     */
    public final ChunkNode<T> head;

    /**
     * tail and size are touched only from the upstream signal methods; size counts the filled
     * slots of the tail chunk.
     */
    public ChunkNode<T> tail;
    public int size;

    public volatile boolean done;
    public Throwable error;

    /**
     * Total number of items stored so far. It is incremented after the value is written, and it is
     * volatile, so a drain that sees the new count also sees the stored value.
     */
    public volatile long emitted;

    public CachedFlowable(Flowable<T> source, int bufferSize) {
        super(source);
        this.bufferSize = bufferSize;
        this.started = new AtomicBoolean();

        this.head = new ChunkNode<>(bufferSize);
        this.tail = head;
        this.subscribers = new AtomicReference<>(EMPTY);
    }

    public long getEmitted() {
        return emitted;
    }

    /**
     * Returns true if at least one subscriber is attached
     * @return true if at least one subscriber is attached
     */
    public boolean hasSubscribers() {
        return subscribers.get().length != 0;
    }

    /**
     * Returns true once the upstream has been subscribed to.
     * @return true once the upstream has been subscribed to.
     */
    public boolean isStarted() {
        return started.get();
    }

    /**
     * Copy-on-write insert retried until the compareAndSet succeeds. Once terminated, the
     * subscription is not registered, and subscribeActual's own drain then replays the cache and
     * the terminal event to it.
     */
    public void add(CachedSubscription<T> inner) {
        for (;;) {
            CachedSubscription<T>[] a = subscribers.get();
            if (a == TERMINATED) {
                return;
            }

            int len = a.length;

            @SuppressWarnings("unchecked")
            CachedSubscription<T>[] b = new CachedSubscription[len + 1];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = inner;

            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    /**
     * Removes by identity. It returns without change when the array is empty (including
     * TERMINATED) or the subscription is absent, and it retries if another thread swapped the
     * array in between.
     */
    @SuppressWarnings("unchecked")
    public void remove(CachedSubscription<T> inner) {
        for (;;) {
            CachedSubscription<T>[] a = subscribers.get();
            int len = a.length;
            if (len == 0) {
                return;
            }

            int j = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == inner) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            CachedSubscription<T>[] b;
            if (len == 1) {
                // Removing the last subscriber reuses EMPTY instead of allocating a zero-length
                // array.
                b = EMPTY;
            } else {
                b = new CachedSubscription[len - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, len - j - 1);
            }

            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        // All items are cached regardless of downstream demand; per-subscriber backpressure is
        // applied when reading in drain.
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        int s = size;
        // A full tail chunk gets a successor of the same capacity. Example: with bufferSize 3, the
        // fourth item finds size 3, goes into slot 0 of a new chunk, and size becomes 1.
        if (s == bufferSize) {
            ChunkNode<T> n = new ChunkNode<>(s);
            n.values[0] = t;
            size = 1;

            tail.next = n;
            tail = n;
        } else {
            tail.values[s] = t;
            size = s + 1;
        }

        // Counted only after the value and any new link are stored, so readers never run ahead of
        // the written data.
        emitted++;

        for (CachedSubscription<T> inner : subscribers.get()) {
            drain(inner);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable t) {
        // A second terminal event goes to RxJavaPlugins. error is set before done so drain sees it
        // whenever it sees done.
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        error = t;
        done = true;

        for (CachedSubscription<T> inner : subscribers.getAndSet(TERMINATED)) {
            drain(inner);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete() {
        // error stays null, which makes drain call onComplete instead of onError.
        done = true;

        // Swapping in TERMINATED means later add calls register nothing; every subscriber
        // registered until now gets one final drain.
        for (CachedSubscription<T> inner : subscribers.getAndSet(TERMINATED)) {
            drain(inner);
        }
    }

    public void drain(CachedSubscription<T> inner) {
        // Only the caller that raises the counter from 0 drains; any other caller just bumps it,
        // and the active drainer loops again.
        if (inner.getAndIncrement() != 0) {
            return;
        }
        // The position is copied into locals and written back only before the counter is released.
        long e = inner.emitted;
        int offset = inner.missed;
        ChunkNode<T> node = inner.node;
        AtomicLong req = inner.requested;
        Subscriber<? super T> a = inner.downstream;
        int b = bufferSize;

        int missed = 1;

        for (;;) {
            // done is read before emitted: because emitted is final once done is set, seeing done
            // true together with an equal count means nothing more will arrive.
            boolean d = done;
            boolean empty = emitted == e;

            if (d && empty) {
                inner.node = null;
                Throwable ex = error;
                if (ex != null) {
                    a.onError(ex);
                } else {
                    a.onComplete();
                }
                return;
            }

            if (!empty) {
                long r = req.get();

                // cancel stores Long.MIN_VALUE; the node reference is dropped so this subscriber
                // no longer holds the cached chunks.
                if (r == Long.MIN_VALUE) {
                    inner.node = null;
                    return;
                }

                // requested is a running total of all requests (never decremented), so it is
                // compared with the total delivered, e. Example: requests of 2 and 3 give r = 5,
                // so delivery stops once e reaches 5.
                if (r != e) {

                    // The current chunk is used up; move on. Example: with bufferSize 3, offset 3
                    // moves to the next chunk at offset 0. Chunks after the head are created with
                    // the same capacity, so b holds for all of them.
                    if (offset == b) {
                        node = node.next;
                        offset = 0;
                    }

                    a.onNext(node.values[offset]);

                    offset++;
                    e++;

                    continue;
                }
            }

            // The missed field holds the offset within the current chunk.
            inner.emitted = e;
            inner.missed = offset;
            inner.node = node;
            // Subtracts the work already handled; a non-zero result means drain was called again
            // meanwhile, so the loop rechecks.
            missed = inner.addAndGet(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        CachedSubscription<T> ms = new CachedSubscription<>(s, this);
        // onSubscribe comes first so the subscriber can request before any drain. Registration
        // happens before the source is started, so a synchronous source already reaches this
        // subscriber from onNext.
        s.onSubscribe(ms);

        add(ms);

        // The plain get skips the compareAndSet for every later subscriber. The first subscriber
        // is not drained here; items reach it through onNext, and its requests trigger drain.
        if (!started.get() && started.compareAndSet(false, true)) {
            source.subscribe(this);
            return;
        }

        // Later subscribers immediately replay what is already cached, up to their demand.
        drain(ms);
    }

    /**
     * Wraps a subscriber, manages its available request amount and
     * tracks its current location in the chunked array list.
     * @param <T> the value type
     */
    public static final class CachedSubscription<T> extends AtomicInteger implements Subscription {


        public static final long serialVersionUID = 6770240836423125754L;
        public final Subscriber<? super T> downstream;

        public final CachedFlowable<T> parent;

        /**
         * Cumulative demand; Long.MIN_VALUE marks cancellation.
         */
        public final AtomicLong requested;

        public ChunkNode<T> node;

        /**
         * Index of the next slot to read in node.
         */
        public int missed;

        /**
         * Number of items delivered so far, compared with the parent's emitted count.
         */
        public long emitted;

        public CachedSubscription(Subscriber<? super T> downstream, CachedFlowable<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
            this.node = parent.head;
            this.requested = new AtomicLong();
        }

        @Override
        public void request(long n) {
            // validate accepts only positive amounts; addCancel adds while capping at
            // Long.MAX_VALUE and leaves a cancelled value untouched.
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.addCancel(requested, n);
                parent.drain(this);
            }
        }

        @Override
        public void cancel() {
            // getAndSet makes remove run once even if cancel is called repeatedly.
            if (requested.getAndSet(Long.MIN_VALUE) != Long.MIN_VALUE) {
                parent.remove(this);
            }
        }
    }

    public static final class ChunkNode<T> {

        public final T[] values;

        /**
         * Volatile, so a draining thread that follows the link sees the chunk linked by onNext.
         */
        public volatile ChunkNode<T> next;

        public ChunkNode(int capacity) {
            values = (T[])new Object[capacity];
        }
    }
}
