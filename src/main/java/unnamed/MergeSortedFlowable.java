package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.internal.util.BackpressureHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.parallel.ParallelFlowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Merges the lists produced by the rails of a ParallelFlowable into one stream in comparator
 * order. Each rail hands its first list to an inner subscriber, which stores it in queues at the
 * rail's index and counts down remaining. When the last list arrives, drain repeatedly picks the
 * smallest current head across all lists, emits it, and advances that list's index, up to the
 * amount requested downstream. The AtomicInteger base serializes drain. The first error, from a
 * rail or from the comparator, cancels every rail and is delivered downstream once. Output is
 * ordered only as far as each list is already sorted by the comparator.
 */
public final class MergeSortedFlowable<T> extends Flowable<T> {

    public final ParallelFlowable<List<T>> source;

    public final Comparator<? super T> comparator;

    public MergeSortedFlowable(ParallelFlowable<List<T>> source, Comparator<? super T> comparator) {
        this.source = source;
        this.comparator = comparator;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        // One inner subscriber, queue slot and index is created per rail.
        MergeSortedSubscription<T> parent = new MergeSortedSubscription<>(s, source.parallelism(), comparator);
        s.onSubscribe(parent);
        // Downstream receives its Subscription before the rails are subscribed, so requests made
        // early simply accumulate in requested.
        source.subscribe(parent.subscribers);
    }

    public static final class MergeSortedSubscription<T>
    extends AtomicInteger
    implements Subscription {

        public static final long serialVersionUID = 3481980673745556697L;

        public final Subscriber<? super T> downstream;

        public final MergeSortedInner<T>[] subscribers;

        public final Comparator<? super T> comparator;

        /**
         * queues[i] holds rail i's list once it arrives, and indexes[i] is the position of that
         * list's next unsent element.
         */
        public final List<T>[] queues;

        public final int[] indexes;

        public final AtomicLong requested;

        public final AtomicInteger remaining;

        public final AtomicReference<Throwable> error;

        public volatile boolean cancelled;

        @SuppressWarnings("unchecked")
        public MergeSortedSubscription(Subscriber<? super T> actual,
                                                              int n, Comparator<? super T> comparator) {
            this.requested = new AtomicLong();
            this.remaining = new AtomicInteger();
            this.error = new AtomicReference<>();
            this.downstream = actual;
            this.comparator = comparator;
            MergeSortedInner<T>[] subscribers = new MergeSortedInner[n];
            for (int i = 0; i < n; i++) {
                subscribers[i] = new MergeSortedInner<>(this, i);
            }
            this.subscribers = subscribers;
            this.queues = new List[n];
            this.indexes = new int[n];
            // remaining counts rails whose list has not arrived yet. Only the arrival of a list
            // counts it down; a rail completing does not.
            remaining.lazySet(n);
        }

        @Override
        public void request(long n) {
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(requested, n);
                // Until every list has arrived there is nothing to merge, and the last innerNext
                // will start drain itself.
                if (remaining.get() == 0) {
                    drain();
                }
            }
        }

        @Override
        public void cancel() {
            if (!cancelled) {
                cancelled = true;
                cancelAll();

                // A zero result means no drain is running, so the lists are released here;
                // otherwise the running drain sees cancelled and releases them. The increment is
                // never undone, so any later drain call returns at once.
                if (getAndIncrement() == 0) {
                    Arrays.fill(queues, null);
                }
            }
        }

        public void cancelAll() {
            for (MergeSortedInner<T> s : subscribers) {
                s.cancel();
            }
        }

        public void innerNext(List<T> value, int index) {
            queues[index] = value;
            // Only the call that brings the count to zero starts merging.
            if (remaining.decrementAndGet() == 0) {
                drain();
            }
        }

        public void innerError(Throwable ex) {
            // The first error wins and triggers drain. A different later error goes to
            // RxJavaPlugins, and a repeat of the same instance is dropped.
            if (error.compareAndSet(null, ex)) {
                drain();
            } else {
                if (ex != error.get()) {
                    RxJavaPlugins.onError(ex);
                }
            }
        }

        public void drain() {
            // Work-in-progress guard: a call that finds the counter nonzero only bumps it, and the
            // running loop performs another pass for it.
            if (getAndIncrement() != 0) {
                return;
            }

            Subscriber<? super T> a = downstream;
            List<T>[] queues = this.queues;
            int[] indexes = this.indexes;
            int n = indexes.length;

            // missed is the number of drain requests this pass accounts for; it is subtracted at
            // the end of the pass.
            int missed = 1;
            for (;;) {

                long r = requested.get();
                long e = 0;

                // Emits at most r items per pass, and cancellation and errors are checked before
                // each one. For example, with r = 2 and lists [1, 4] and [2], the pass emits 1 and
                // then 2, and then waits for more demand.
                while (e != r) {
                    if (cancelled) {
                        Arrays.fill(queues, null);
                        return;
                    }

                    Throwable ex = error.get();
                    if (ex != null) {
                        cancelAll();
                        Arrays.fill(queues, null);
                        a.onError(ex);
                        return;
                    }

                    T min = null;
                    int minIndex = -1;

                    // Linear scan over every list that still has elements. Because the comparison
                    // uses strict greater-than, the earlier rail wins ties: heads [3, 1, 1] select
                    // rail 1.
                    for (int j = 0; j < n; j++) {
                        List<T> list = queues[j];
                        int idx = indexes[j];
                        if (list.size() != idx) {
                            if (min == null) {
                                min = list.get(idx);
                                minIndex = j;
                            } else {
                                T b = list.get(idx);
                                boolean less;
                                try {
                                    // A comparator exception ends the stream like a rail error. If
                                    // a rail error was stored first, that stored error is
                                    // reported, and the comparator's exception goes to
                                    // RxJavaPlugins.
                                    less = comparator.compare(min, b) > 0;
                                } catch (Throwable exc) {
                                    Exceptions.throwIfFatal(exc);
                                    cancelAll();
                                    Arrays.fill(queues, null);
                                    if (!error.compareAndSet(null, exc)) {
                                        RxJavaPlugins.onError(exc);
                                    }
                                    a.onError(error.get());
                                    return;
                                }

                                if (less) {
                                    min = b;
                                    minIndex = j;
                                }
                            }
                        }
                    }

                    // No list has elements left, so the merge is complete.
                    if (min == null) {
                        Arrays.fill(queues, null);
                        a.onComplete();
                        return;
                    }

                    a.onNext(min);

                    // Advances only the list whose head was emitted; every other head stays in
                    // place for the next comparison.
                    indexes[minIndex]++;

                    e++;
                }

                // Demand is used up. The stream can still complete here without a further request
                // if every list is exhausted. Continuing the example above, a later request of 1
                // emits 4 and then completes at this check.
                if (e == r) {
                    if (cancelled) {
                        Arrays.fill(queues, null);
                        return;
                    }
                    Throwable ex = error.get();
                    if (ex != null) {
                        cancelAll();
                        Arrays.fill(queues, null);
                        a.onError(ex);
                        return;
                    }

                    // The stream counts as finished only when every index has reached its list's
                    // size.
                    boolean empty = true;

                    for (int i = 0; i < n; i++) {
                        if (indexes[i] != queues[i].size()) {
                            empty = false;
                            break;
                        }
                    }

                    if (empty) {
                        Arrays.fill(queues, null);
                        a.onComplete();
                        return;
                    }
                }

                if (e != 0) {
                    BackpressureHelper.produced(requested, e);
                }
                // Loops again if drain was called during this pass, and exits once every call has
                // been accounted for.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }
    }

    public static final class MergeSortedInner<T>
    extends AtomicReference<Subscription>
    implements FlowableSubscriber<List<T>> {

        public static final long serialVersionUID = 6751017204873808094L;

        public final MergeSortedSubscription<T> parent;

        public final int index;

        public MergeSortedInner(MergeSortedSubscription<T> parent, int index) {
            this.parent = parent;
            this.index = index;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Requests without bound, because each rail is expected to deliver its single list.
            SubscriptionHelper.setOnce(this, s, Long.MAX_VALUE);
        }

        @Override
        public void onNext(List<T> t) {
            parent.innerNext(t, index);
        }

        @Override
        public void onError(Throwable t) {
            parent.innerError(t);
        }

        /**
         * Completion is not tracked; readiness depends only on each rail's list having arrived.
         */
        @Override
        public void onComplete() {
            // ignored
        }

        public void cancel() {
            SubscriptionHelper.cancel(this);
        }
    }
}
