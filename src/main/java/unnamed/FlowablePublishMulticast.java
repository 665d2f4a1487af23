/*
 * Lets a selector build an output Publisher from one shared subscription to the source Flowable.
 * The source feeds a MulticastProcessor that the selector may subscribe to any number of times,
 * and the downstream subscribes to the selector's result through a ResultSubscriber. The processor
 * requests prefetch items upstream and queues them. Its drain loop hands each item to every live
 * inner subscriber, no faster than the slowest one has requested. Each InnerSubscription keeps its
 * subscriber's requested and cancelled state in its own AtomicLong, and when the output terminates
 * or is cancelled the processor is disposed, which cancels the source.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.subscriptions.EmptySubscription;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.internal.util.QueueDrainHelper;
import io.reactivex.rxjava3.operators.QueueSubscription;
import io.reactivex.rxjava3.operators.SimpleQueue;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.exceptions.MissingBackpressureException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class FlowablePublishMulticast<T, R> extends SourceOperator<T, R> {
    /**
     * prefetch sets both the processor's queue capacity and its upstream request batch; with
     * delayError true an upstream error waits until queued items have been delivered.
     */
    public final boolean delayError;
    public final int prefetch;
    public final ThrowingFunction<? super Flowable<T>, ? extends Publisher<? extends R>> selector;

    public FlowablePublishMulticast(Flowable<T> source, ThrowingFunction<? super Flowable<T>, ? extends Publisher<? extends R>> selector, int prefetch, boolean delayError) {
        super(source);
        this.selector = selector;
        this.prefetch = prefetch;
        this.delayError = delayError;
    }

    /**
     * The output is subscribed before the source, so subscribers it attaches to the processor are
     * registered before the source starts pushing items.
     */
    @Override
    public void subscribeActual(Subscriber<? super R> s) {

        FlowablePublishMulticast.MulticastProcessor mp = new FlowablePublishMulticast.MulticastProcessor<>(prefetch, delayError);

        Publisher<? extends R> out;

        try {
            // A selector that throws or returns null errors the downstream through
            // EmptySubscription, and the source is then never subscribed.
            out = (Publisher<? extends R>) Objects.requireNonNull(((ThrowingFunction) selector).apply(mp), "selector returned a null Publisher");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptySubscription.error(ex, s);

            return;
        }

        out.subscribe(new FlowablePublishMulticast.ResultSubscriber<>(s, mp));

        source.subscribe(mp);
    }

    /**
     * Its AtomicLong value is the total amount requested, with Long.MIN_VALUE marking
     * cancellation; requested minus emitted is what the subscriber can still take.
     */
    public static final class InnerSubscription<T>
            extends AtomicLong
            implements Subscription {


        public static final long serialVersionUID = 8664815189257569791L;

        /**
         * Written only inside drain, which wip keeps to one thread at a time, so it needs no
         * atomic.
         */
        public long emitted;

        public final Subscriber<? super T> actual;

        public final FlowablePublishMulticast.MulticastProcessor<T> parent;

        public InnerSubscription(Subscriber<? super T> actual, FlowablePublishMulticast.MulticastProcessor<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        public boolean isCancelled() {
            return get() == Long.MIN_VALUE;
        }

        @Override
        public void cancel() {
            // getAndSet lets only the first cancel remove the subscriber; the drain that follows
            // lets the others proceed now that a slower one may be gone.
            if (getAndSet(Long.MIN_VALUE) != Long.MIN_VALUE) {
                parent.remove(this);
                parent.drain();
            }
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                // addCancel adds n, capped at Long.MAX_VALUE, and leaves a cancelled
                // Long.MIN_VALUE untouched.
                BackpressureHelper.addCancel(this, n);
                parent.drain();
            }
        }
    }

    /**
     * Acts both as the source's subscriber and as a Flowable that the selector can subscribe to
     * many times; every emission goes through drain.
     */
    public static final class MulticastProcessor<T>
            extends Flowable<T>
            implements FlowableSubscriber<T> {

        public static final FlowablePublishMulticast.InnerSubscription[] EMPTY_SUBSCRIBERS = new FlowablePublishMulticast.InnerSubscription[0];
        /**
         * A separate zero-length array, compared by identity: once subscribers holds it, add
         * refuses newcomers and they receive the terminal signal directly.
         */
        public static final FlowablePublishMulticast.InnerSubscription[] TERMINATED = new FlowablePublishMulticast.InnerSubscription[0];

        public final int prefetch;
        public final int limit;
        public final boolean delayError;

        /**
         * Null until onSubscribe runs; drain rereads it if it started too early.
         */
        public volatile SimpleQueue<T> queue;

        public volatile boolean done;
        /**
         * Written before the volatile done, so a reader that sees done true also sees the error.
         */
        public Throwable error;

        public final AtomicReference<Subscription> upstream;

        public final AtomicInteger wip;

        public final AtomicReference<FlowablePublishMulticast.InnerSubscription<T>[]> subscribers;

        /**
         * 0 means no fusion, 1 synchronous fusion and 2 asynchronous fusion, as returned by
         * requestFusion.
         */
        public int sourceMode;

        /**
         * Items taken since the last upstream request, carried over between drain calls.
         */
        public int consumedCount;

        public MulticastProcessor(int prefetch, boolean delayError) {
            this.prefetch = prefetch;
            // Replenish threshold of three quarters: prefetch 128 gives 128 - (128 >> 2) = 96.
            this.limit = prefetch - (prefetch >> 2);
            this.delayError = delayError;
            this.wip = new AtomicInteger();
            this.upstream = new AtomicReference<>();
            this.subscribers = new AtomicReference<>(EMPTY_SUBSCRIBERS);
        }

        @Override
        public void onSubscribe(Subscription s) {

            // setOnce keeps only the first Subscription.
            if (SubscriptionHelper.setOnce(upstream, s)) {

                if (s instanceof QueueSubscription) {

                    QueueSubscription fs = (QueueSubscription) s;

                    // Mode 3 asks for whichever fusion the upstream supports.
                    int m = fs.requestFusion(3);

                    // Synchronous fusion: the upstream queue already holds every item and poll
                    // returns null at the end, so done is set at once and nothing is ever
                    // requested.
                    if (m == 1) {

                        sourceMode = m;

                        queue = fs;

                        done = true;

                        drain();

                        return;
                    }

                    // Asynchronous fusion: the upstream fills its own queue and onNext only
                    // signals that polling can resume.
                    if (m == 2) {

                        sourceMode = m;

                        queue = fs;

                        QueueDrainHelper.request(s, prefetch);

                        return;
                    }
                }

                // No fusion: items are offered into a local queue of prefetch capacity.
                queue = QueueDrainHelper.createQueue(prefetch);

                QueueDrainHelper.request(s, prefetch);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            // A full queue means the upstream sent more than was requested, so it is cancelled and
            // the failure is signalled.
            if (sourceMode == 0) {
                if (!queue.offer(t)) {
                    upstream.get().cancel();
                    onError(MissingBackpressureException.createDefault());
                    return;
                }
            }

            drain();
        }

        @Override
        public void onError(Throwable t) {
            // A second terminal error goes to RxJavaPlugins instead of being lost.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }

            error = t;
            done = true;

            drain();
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;

                drain();
            }
        }

        public void dispose() {
            if (!isDisposed()) {
                SubscriptionHelper.cancel(upstream);

                // The queue is cleared only if no drain is running; otherwise the increment makes
                // the running drain take another pass.
                if (wip.getAndIncrement() == 0) {
                    SimpleQueue<T> q = queue;
                    if (q != null) {
                        q.clear();
                    }
                }
            }
        }

        public boolean isDisposed() {
            return upstream.get() == SubscriptionHelper.CANCELLED;
        }

        /**
         * onSubscribe comes before add so the subscriber can request or cancel at once; a cancel
         * during onSubscribe is undone by remove, and a processor that has already terminated
         * replays its error or completion.
         */
        @Override
        public void subscribeActual(Subscriber<? super T> s) {
            FlowablePublishMulticast.InnerSubscription<T> inner = new FlowablePublishMulticast.InnerSubscription<>(s, this);

            s.onSubscribe(inner);

            if (add(inner)) {
                if (inner.isCancelled()) {
                    remove(inner);
                } else {
                    drain();
                }
            } else {
                Throwable ex = error;
                if (ex != null) {
                    s.onError(ex);
                } else {
                    s.onComplete();
                }
            }
        }

        public boolean add(FlowablePublishMulticast.InnerSubscription<T> inner) {

            // Copy-on-write with a compareAndSet retry, so drain can iterate a snapshot without
            // locks.
            for (; ; ) {
                FlowablePublishMulticast.InnerSubscription<T>[] a = subscribers.get();

                if (a == TERMINATED) {
                    return false;
                }

                int n = a.length;

                @SuppressWarnings("unchecked")
                FlowablePublishMulticast.InnerSubscription<T>[] b = new FlowablePublishMulticast.InnerSubscription[n + 1];

                System.arraycopy(a, 0, b, 0, n);

                b[n] = inner;

                if (subscribers.compareAndSet(a, b)) {
                    return true;
                }
            }
        }

        @SuppressWarnings("unchecked")
        public void remove(FlowablePublishMulticast.InnerSubscription<T> inner) {
            for (; ; ) {
                FlowablePublishMulticast.InnerSubscription<T>[] a = subscribers.get();

                int n = a.length;
                // An empty array or a missing subscriber leaves things unchanged; removing the
                // last subscriber swaps back to the shared EMPTY_SUBSCRIBERS.
                if (n == 0) {
                    return;
                }

                int j = -1;

                for (int i = 0; i < n; i++) {
                    if (a[i] == inner) {
                        j = i;
                        break;
                    }
                }

                if (j < 0) {
                    return;
                }
                FlowablePublishMulticast.InnerSubscription<T>[] b;

                if (n == 1) {
                    b = EMPTY_SUBSCRIBERS;
                } else {
                    b = new FlowablePublishMulticast.InnerSubscription[n - 1];
                    System.arraycopy(a, 0, b, 0, j);
                    System.arraycopy(a, j + 1, b, j, n - j - 1);
                }

                if (subscribers.compareAndSet(a, b)) {
                    return;
                }
            }
        }

        /**
         * Only the caller that raises wip from 0 runs the loop; other calls just bump wip, and
         * missed makes the runner loop again until every bump has been handled.
         */
        public void drain() {
            if (wip.getAndIncrement() != 0) {
                return;
            }

            int missed = 1;

            SimpleQueue<T> q = queue;

            int c = consumedCount;

            final int lim = limit;

            // True unless the source is synchronously fused, where no upstream requests are made.
            final boolean sync = sourceMode != 1;

            AtomicReference<FlowablePublishMulticast.InnerSubscription<T>[]> a = this.subscribers;

            FlowablePublishMulticast.InnerSubscription<T>[] inner = a.get();

            OUTER:
            for (; ; ) {

                int n = inner.length;

                if (q != null && n != 0) {

                    // r becomes the smallest outstanding demand, e.g. subscribers with 5 and 2
                    // left give r = 2, so no subscriber gets more than it asked for.
                    long r = Long.MAX_VALUE;

                    for (FlowablePublishMulticast.InnerSubscription<T> i1 : inner) {
                        long ri = i1.get() - i1.emitted;
                        if (ri != Long.MIN_VALUE) {
                            if (r > ri) {
                                r = ri;
                            }
                        } else {
                            n--;
                        }
                    }

                    // When every subscriber counts as cancelled, nothing is emitted this pass.
                    if (n == 0) {
                        r = 0;
                    }

                    while (r != 0) {

                        if (isDisposed()) {
                            q.clear();
                            return;
                        }

                        boolean d = done;
                        // Without delayError an error is signalled at once, even with items still
                        // queued.
                        if (d && !delayError) {
                            Throwable ex = error;
                            if (ex != null) {
                                errorAll(ex);
                                return;
                            }
                        }
                        T v;

                        try {
                            v = q.poll();
                        } catch (Throwable err) {
                            Exceptions.throwIfFatal(err);
                            SubscriptionHelper.cancel(upstream);

                            errorAll(err);
                            return;
                        }

                        boolean empty = v == null;

                        // Terminates only once the source is done and the queue is drained.
                        if (d && empty) {
                            Throwable ex = error;
                            if (ex != null) {
                                errorAll(ex);
                            } else {
                                completeAll();
                            }
                            return;
                        }

                        if (empty) {
                            break;
                        }

                        boolean requested = false;

                        // Unbounded subscribers (Long.MAX_VALUE) skip the emitted count; a
                        // cancelled one sets requested, which forces the subscriber list to be
                        // reread.
                        for (FlowablePublishMulticast.InnerSubscription<T> i1 : inner) {
                            long ri = i1.get();
                            if (ri != Long.MIN_VALUE) {
                                if (ri != Long.MAX_VALUE) {
                                    i1.emitted++;
                                }
                                i1.actual.onNext(v);
                            } else {
                                requested = true;
                            }
                        }

                        r--;

                        // After lim items another lim are requested, e.g. with prefetch 128 every
                        // 96 items.
                        if (sync) {
                            c++;
                            if (c == lim) {
                                upstream.get().request(c);
                                c = 0;
                            }
                        }

                        FlowablePublishMulticast.InnerSubscription<T>[] next = a.get();
                        // A cancelled or changed subscriber set can alter the minimum demand, so r
                        // is recomputed from the outer loop.
                        if (requested || next != inner) {
                            inner = next;
                            continue OUTER;
                        }
                    }

                    // Even without demand, termination is still checked, so completion isn't held
                    // back by subscribers that requested nothing.
                    if (r == 0) {
                        if (isDisposed()) {
                            q.clear();
                            return;
                        }

                        boolean d = done;

                        if (d && !delayError) {
                            Throwable ex = error;
                            if (ex != null) {
                                errorAll(ex);
                                return;
                            }
                        }

                        if (d && q.isEmpty()) {
                            Throwable ex = error;
                            if (ex != null) {
                                errorAll(ex);
                            } else {
                                completeAll();
                            }
                            return;
                        }
                    }
                }

                consumedCount = c;

                // Subtracts the work handled; a non-zero result means drain was called again
                // meanwhile.
                missed = wip.addAndGet(-missed);

                if (missed == 0) {
                    return;
                }

                // The queue may have been null when this drain began, before onSubscribe ran.
                if (q == null) {
                    q = queue;
                }

                inner = a.get();
            }
        }

        public void errorAll(Throwable ex) {
            // getAndSet to TERMINATED makes later add calls fail, so a late subscriber gets the
            // terminal signal from subscribeActual; cancelled subscribers are skipped.
            for (FlowablePublishMulticast.InnerSubscription<T> inner : subscribers.getAndSet(TERMINATED)) {
                if (inner.get() != Long.MIN_VALUE) {
                    inner.actual.onError(ex);
                }
            }
        }

        public void completeAll() {
            // Same swap as errorAll, signalling completion instead.
            for (FlowablePublishMulticast.InnerSubscription<T> inner : subscribers.getAndSet(TERMINATED)) {
                if (inner.get() != Long.MIN_VALUE) {
                    inner.actual.onComplete();
                }
            }
        }
    }

    /**
     * Passes the output's signals to the downstream, and ties the processor's lifetime to it.
     */
    public static final class ResultSubscriber<R> implements FlowableSubscriber<R>, Subscription {

        public Subscription upstream;

        public final Subscriber<? super R> actual;
        public final FlowablePublishMulticast.MulticastProcessor<?> processor;

        public ResultSubscriber(Subscriber<? super R> actual, FlowablePublishMulticast.MulticastProcessor<?> processor) {
            this.actual = actual;
            this.processor = processor;
        }

        @Override
        public void onSubscribe(Subscription s) {

            // validate rejects a second Subscription.
            if (SubscriptionHelper.validate(upstream, s)) {
                upstream = s;

                actual.onSubscribe(this);
            }
        }

        @Override
        public void onNext(R t) {
            actual.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            // The downstream is told first, then the processor is disposed, which cancels the
            // source.
            actual.onError(t);
            processor.dispose();
        }

        @Override
        public void onComplete() {
            actual.onComplete();
            processor.dispose();
        }

        @Override
        public void request(long n) {
            // Demand goes to the selector's output; the processor's upstream demand is driven only
            // by its own inner subscribers.
            upstream.request(n);
        }

        @Override
        public void cancel() {
            upstream.cancel();
            processor.dispose();
        }
    }
}
