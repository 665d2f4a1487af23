package unnamed;

import io.reactivex.rxjava3.exceptions.QueueOverflowException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maps each upstream item to a publisher and runs those publishers one at a time in order,
 * draining on a worker of the given scheduler.
 */
public final class FlatMapOperator<T, R> extends SourceOperator<T, R> {
    
    public final ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper;
    
    public final int prefetch;
    
    public final TimingPhase errorMode;
    
    public final Scheduler2 scheduler;
    
    /**
     * Constructs a FlatMapOperator.
     * @param source the upstream source
     * @param mapper the function mapping each upstream item to a publisher
     * @param prefetch the number of upstream items to request initially
     * @param errorMode the error handling mode
     * @param scheduler the scheduler whose worker runs the drain loop
     */
    public FlatMapOperator(Flowable<T> source, ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper, int prefetch, TimingPhase errorMode, Scheduler2 scheduler) {
        super(source);
        this.mapper = mapper;
        this.prefetch = prefetch;
        this.errorMode = errorMode;
        this.scheduler = scheduler;
    }
    
    /**
     * Subscribes the downstream subscriber to the source, wrapping it in the
     * appropriate inner subscriber based on the error mode.
     * @param s the downstream subscriber
     */
    @Override()
    public void subscribeActual(Subscriber<? super R> s) {
        // Every branch creates its own worker, so each subscription drains on a separate worker;
        // the default branch covers every mode except BOUNDARY and END.
        switch (this.errorMode) {
        default:
            this.source.subscribe(new ImmediateInnerSubscriber<T, R>(s, this.mapper, this.prefetch, this.scheduler.createWorker()));
            break;
        // BOUNDARY and END share one class and differ only in the veryEnd flag.
        case BOUNDARY:
            this.source.subscribe(new BoundaryInnerSubscriber<T, R>(s, this.mapper, this.prefetch, false, this.scheduler.createWorker()));
            break;
        case END:
            this.source.subscribe(new BoundaryInnerSubscriber<T, R>(s, this.mapper, this.prefetch, true, this.scheduler.createWorker()));
            break;
        }
    }
    
    /**
     * The inherited counter is the drain work counter in BoundaryInnerSubscriber but the emission
     * guard in ImmediateInnerSubscriber, which keeps a separate wip.
     */
    public static abstract class BaseInnerSubscriber<T, R> extends AtomicInteger implements FlowableSubscriber<T>, ConcatMapOperator.InnerSupport<R>, Subscription, Runnable {
        public static final long serialVersionUID = -3511336836796789179L;
        
        public final ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper;
        
        public final ConcatMapOperator.InnerArbiter<R> inner;
        
        public final CompositeDisposable2 errors;
        
        public final Scheduler2.Worker worker;
        
        public final int prefetch;
        
        public final int limit;
        
        public Subscription upstream;
        
        public SimpleQueue<T> queue;
        
        public int fusionMode;
        
        public int consumed;
        
        public volatile boolean done;
        
        /**
         * True while an inner publisher runs; the drain loop maps no further item until it clears.
         */
        public volatile boolean active;
        
        public volatile boolean cancelled;
        
        /**
         * Constructs a BaseInnerSubscriber with the given mapper, prefetch, and worker.
         * Initializes the inner subscriber, the error holder,
         * and computes the request limit as 75% of prefetch.
         * @param mapper the function mapping upstream items to publishers
         * @param prefetch the number of items to request initially
         * @param worker the worker used to run the drain loop
         */
        public BaseInnerSubscriber(ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper, int prefetch, Scheduler2.Worker worker) {
            super();
            this.mapper = mapper;
            this.prefetch = prefetch;
            // Example: prefetch 32 gives 32 - 8 = 24, so 24 more are requested after 24 items have
            // been consumed.
            this.limit = prefetch - (prefetch >> 2);
            this.inner = new ConcatMapOperator.InnerArbiter<R>(this);
            this.errors = new CompositeDisposable2();
            this.worker = worker;
        }
        
        /**
         * Called after an inner publisher completes;
         * marks the inner as inactive and schedules the next drain iteration.
         */
        @Override()
        public final void innerComplete() {
            // Active is cleared before scheduling so the drain pass this triggers can take the
            // next item.
            this.active = false;
            this.schedule();
        }
        
        /**
         * Marks the upstream as done and schedules the drain loop to process remaining inner publishers.
         */
        @Override()
        public final void onComplete() {
            this.done = true;
            this.schedule();
        }
        
        /**
         * Queues the upstream item, unless the queue is fed by async fusion, and schedules the drain loop.
         * Fails with a QueueOverflowException when the queue is full.
         * @param t the upstream item
         */
        @Override()
        public final void onNext(T t) {
            // In mode 2 the item is already in the fused queue, so onNext only wakes the drain
            // loop. The bounded queue holds prefetch items, so a failed offer means upstream sent
            // more than requested.
            if (this.fusionMode == 2 || this.queue.offer(t)) {
                this.schedule();
            } else {
                // Upstream is cancelled first so no further items arrive after the overflow error.
                this.upstream.cancel();
                this.onError(new QueueOverflowException());
            }
        }
        
        /**
         * Called once by the upstream flowable with the subscription for requesting items.
         * Negotiates fusion mode and initializes the upstream queue accordingly.
         * @param s the subscription to request items from
         */
        @Override()
        public final void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                if (s instanceof FuseableSubscription) {
                    FuseableQueue<T> fuseable = (FuseableSubscription<T>) s;
                    int m = fuseable.requestFusion(7);
                    // Mode 1: the fused queue is complete, so done is set, nothing is requested,
                    // and a drain starts right away.
                    if (m == 1) {
                        this.fusionMode = m;
                        this.queue = fuseable;
                        this.done = true;
                        // Downstream receives its subscription before any drain can call onNext on
                        // it.
                        this.subscribeDownstream();
                        this.schedule();
                        return;
                    }
                    if (m == 2) {
                        this.fusionMode = m;
                        this.queue = fuseable;
                        this.subscribeDownstream();
                        s.request(this.prefetch);
                        return;
                    }
                }
                // Downstream is subscribed before upstream is asked for items, keeping onSubscribe
                // ahead of any onNext.
                this.queue = new BoundedQueue2<T>(this.prefetch);
                this.subscribeDownstream();
                s.request(this.prefetch);
            }
        }
        
        /**
         * Schedules the drain loop on the worker unless it is already running.
         */
        public abstract void schedule();
        
        /**
         * Hands this subscription to the downstream subscriber.
         */
        public abstract void subscribeDownstream();
    }
    
    /**
     * Ends the stream on the first error from either side. Drain passes are counted by wip, while
     * this object's counter serializes onNext against the terminal event.
     */
    public static final class ImmediateInnerSubscriber<T, R> extends BaseInnerSubscriber<T, R> {
        public static final long serialVersionUID = 7898995095634264146L;
        
        public final Subscriber<? super R> subscriber;
        
        public final AtomicInteger wip;
        
        /**
         * Constructs an ImmediateInnerSubscriber. The drain loop is counted by the separate
         * {@code wip} counter, while this object's own counter guards emission to the downstream.
         * @param subscriber the downstream subscriber
         * @param mapper the function mapping upstream items to publishers
         * @param prefetch the number of items to request initially
         * @param worker the worker used to run the drain loop
         */
        public ImmediateInnerSubscriber(Subscriber<? super R> subscriber, ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper, int prefetch, Scheduler2.Worker worker) {
            super(mapper, prefetch, worker);
            this.subscriber = subscriber;
            this.wip = new AtomicInteger();
        }
        
        /**
         * Records an inner error, cancels the upstream and terminates the downstream
         * if no emission is in progress.
         * @param e the inner error
         */
        @Override()
        public void innerError(Throwable e) {
            if (this.errors.addError(e)) {
                this.upstream.cancel();
                // Zero means no onNext is running, so the error is delivered here. Otherwise the
                // emitting thread's compareAndSet(1, 0) fails and it delivers the error instead.
                if (this.getAndIncrement() == 0) {
                    this.errors.terminateTo(this.subscriber);
                    this.worker.dispose();
                }
            }
        }
        
        /**
         * Forwards the result to the downstream subscriber if no other emission is in progress;
         * terminates the downstream if an error arrived meanwhile.
         * @param value the result value to forward downstream
         */
        @Override()
        public void innerNext(R value) {
            // A value that cannot enter is discarded; the counter is held by another emission or
            // by a pending terminal event.
            if (this.tryEnter()) {
                this.subscriber.onNext(value);
                // Fails only when an error incremented the counter during onNext; this thread then
                // owns and delivers the terminal event.
                if (!this.compareAndSet(1, 0)) {
                    this.errors.terminateTo(this.subscriber);
                    this.worker.dispose();
                }
            }
        }
        
        /**
         * Cancels the inner and upstream subscriptions, disposes the worker,
         * and terminates the error holder.
         */
        @Override()
        public void cancel() {
            // The flag makes repeated cancel calls no-ops after the first.
            if (!this.cancelled) {
                this.cancelled = true;
                this.inner.cancel();
                this.upstream.cancel();
                this.worker.dispose();
                this.errors.terminateAndReport();
            }
        }
        
        @Override()
        public void schedule() {
            // Only the 0 to 1 transition schedules; other calls just raise the count so the
            // running drain makes another pass.
            if (this.wip.getAndIncrement() == 0) {
                this.worker.schedule(this);
            }
        }
        
        /**
         * Calls {@code subscriber.onSubscribe(this)} to establish the Reactive Streams
         * subscription contract with the downstream.
         */
        @Override()
        public void subscribeDownstream() {
            this.subscriber.onSubscribe(this);
        }
        
        /**
         * Claims the right to emit to the downstream.
         * @return true if no other emission is in progress
         */
        public boolean tryEnter() {
            // The plain get() avoids a compareAndSet when the guard is already held.
            return this.get() == 0 && this.compareAndSet(0, 1);
        }
        
        /**
         * Records the upstream error, cancels the inner subscription and, when no emission
         * is in progress, terminates the downstream subscriber.
         */
        @Override()
        public void onError(Throwable t) {
            if (this.errors.addError(t)) {
                // Upstream has already terminated, so only the inner is cancelled before the
                // terminal event.
                this.inner.cancel();
                if (this.getAndIncrement() == 0) {
                    this.errors.terminateTo(this.subscriber);
                    this.worker.dispose();
                }
            }
        }
        
        /**
         * Forwards the request to the inner subscriber,
         * allowing the downstream to control the flow of mapped elements.
         * @param n the number of items to request
         */
        @Override()
        public void request(long n) {
            this.inner.request(n);
        }
        
        /**
         * Processes upstream items by mapping them to publishers and subscribing to them
         * one at a time, terminating on the first error.
         */
        @Override()
        public void run() {
            while (!this.cancelled) {
                if (!this.active) {
                    // Done is read before polling, so done with an empty poll proves no item
                    // arrived in between.
                    boolean wasDone = this.done;
                    
                    Object value;
                    
                    try {
                        // A fused queue can throw from poll; that counts as a fatal stream error.
                        value = this.queue.poll();
                    }
                    catch (Throwable ex) {
                        // Fatal errors are rethrown; any other failure cancels upstream, disposes
                        // the worker and ends the stream.
                        ErrorUtil.throwIfFatal(ex);
                        this.upstream.cancel();
                        this.errors.addError(ex);
                        this.errors.terminateTo(this.subscriber);
                        this.worker.dispose();
                        return;
                    }
                    
                    boolean empty = (value == null);
                    
                    if (wasDone && empty) {
                        this.subscriber.onComplete();
                        this.worker.dispose();
                        return;
                    }
                    if (!empty) {
                        Publisher<? extends R> p;
                        
                        try {
                            p = Objects.requireNonNull(this.mapper.apply((T)value), "The mapper returned a null Publisher");
                        }
                        catch (Throwable ex) {
                            ErrorUtil.throwIfFatal(ex);
                            this.upstream.cancel();
                            this.errors.addError(ex);
                            this.errors.terminateTo(this.subscriber);
                            this.worker.dispose();
                            return;
                        }
                        // Each consumed item counts toward limit, then exactly that many are
                        // requested again. Prefetch 16 and limit 12 keep at most 16 outstanding.
                        // Sync fusion makes no requests.
                        if (this.fusionMode != 1) {
                            int c = this.consumed + 1;
                            if (c == this.limit) {
                                this.consumed = 0;
                                this.upstream.request(c);
                            } else {
                                this.consumed = c;
                            }
                        }
                        // A ThrowingSupplier publisher is resolved in place instead of being
                        // subscribed to.
                        if (p instanceof ThrowingSupplier) {
                            @SuppressWarnings("unchecked")
                            ThrowingSupplier<? extends R> callable = (ThrowingSupplier<? extends R>)p;
                            
                            R vr;
                            
                            try {
                                vr = callable.get();
                            }
                            catch (Throwable ex) {
                                ErrorUtil.throwIfFatal(ex);
                                this.upstream.cancel();
                                this.errors.addError(ex);
                                this.errors.terminateTo(this.subscriber);
                                this.worker.dispose();
                                return;
                            }
                            
                            // A null result is an empty publisher, so the loop moves to the next
                            // item.
                            if (vr != null) {
                                if (this.cancelled) {
                                    continue;
                                } else {
                                    // With unbounded inner demand the value is emitted directly;
                                    // otherwise a scalar subscription delivers it when the
                                    // downstream requests.
                                    if (this.inner.isUnbounded()) {
                                        if (this.tryEnter()) {
                                            this.subscriber.onNext(vr);
                                            if (!this.compareAndSet(1, 0)) {
                                                this.errors.terminateTo(this.subscriber);
                                                this.worker.dispose();
                                                return;
                                            }
                                        }
                                        continue;
                                    } else {
                                        this.active = true;
                                        this.inner.setSubscription(new ConcatMapOperator.ScalarSubscription<R>(vr, this.inner));
                                    }
                                }
                            } else {
                                continue;
                            }
                        } else {
                            // Active is set before subscribing because the inner may complete
                            // synchronously inside subscribe and clear it; setting it afterwards
                            // would stall the loop.
                            this.active = true;
                            p.subscribe(this.inner);
                        }
                    }
                }
                // The loop exits only when no schedule() call arrived during this pass.
                if (this.wip.decrementAndGet() == 0) {
                    break;
                }
            }
        }
    }
    
    /**
     * Collects errors instead of ending at once. Without veryEnd an error surfaces once the
     * running inner finishes; with it, only after every item is processed. Its inherited counter
     * is the drain work counter.
     */
    public static final class BoundaryInnerSubscriber<T, R> extends BaseInnerSubscriber<T, R> {
        public static final long serialVersionUID = -2945777694260521066L;
        
        public final Subscriber<? super R> subscriber;
        
        public final boolean veryEnd;
        
        /**
         * Constructs a BoundaryInnerSubscriber with the given veryEnd flag and worker,
         * passing through base configuration.
         * @param subscriber the downstream subscriber
         * @param mapper the function mapping upstream items to publishers
         * @param prefetch the number of items to request initially
         * @param veryEnd whether to delay error emission until all inner publishers complete
         * @param worker the worker used to run the drain loop
         */
        public BoundaryInnerSubscriber(Subscriber<? super R> subscriber, ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper, int prefetch, boolean veryEnd, Scheduler2.Worker worker) {
            super(mapper, prefetch, worker);
            this.subscriber = subscriber;
            this.veryEnd = veryEnd;
        }
        
        /**
         * Records an inner error; unless errors are delayed to the very end, stops the upstream.
         * Then schedules the drain loop to continue.
         * @param e the inner error
         */
        @Override()
        public void innerError(Throwable e) {
            if (this.errors.addError(e)) {
                // Without veryEnd, cancelling upstream and setting done makes the next drain pass
                // stop at this boundary.
                if (!this.veryEnd) {
                    this.upstream.cancel();
                    this.done = true;
                }
                // Active is cleared even on error so the drain loop can reach the terminal check.
                this.active = false;
                this.schedule();
            }
        }
        
        /**
         * Delivers the result to the downstream subscriber.
         * @param value the result to deliver downstream
         */
        @Override()
        public void innerNext(R value) {
            // No emission guard here: the drain loop emits directly only while no inner is active.
            this.subscriber.onNext(value);
        }
        
        /**
         * Cancels the inner and upstream subscriptions, disposes the worker,
         * and terminates the error holder.
         */
        @Override()
        public void cancel() {
            if (!this.cancelled) {
                this.cancelled = true;
                this.inner.cancel();
                this.upstream.cancel();
                this.worker.dispose();
                this.errors.terminateAndReport();
            }
        }
        
        @Override()
        public void schedule() {
            if (this.getAndIncrement() == 0) {
                this.worker.schedule(this);
            }
        }
        
        /**
         * Calls {@code subscriber.onSubscribe(this)} to establish the Reactive Streams
         * subscription contract with the downstream.
         */
        @Override()
        public void subscribeDownstream() {
            this.subscriber.onSubscribe(this);
        }
        
        /**
         * Records the error, marks this subscriber as done and schedules the drain loop to process
         * any remaining inner publishers and deliver the terminal event.
         */
        @Override()
        public void onError(Throwable t) {
            if (this.errors.addError(t)) {
                // Done makes the error surface at the next boundary, or after the queue is empty
                // when veryEnd is set.
                this.done = true;
                this.schedule();
            }
        }
        
        /**
         * Forwards the request to the inner subscriber,
         * allowing the downstream to control the flow of mapped elements.
         * @param n the number of items to request
         */
        @Override()
        public void request(long n) {
            this.inner.request(n);
        }
        
        /**
         * Processes upstream items by mapping them to publishers and subscribing to them
         * one at a time; errors are emitted at an inner boundary or, with {@code veryEnd}, at the end.
         */
        @Override()
        public void run() {
            while (!this.cancelled) {
                if (!this.active) {
                    boolean wasDone = this.done;
                    
                    // Without veryEnd, a recorded error ends the stream before any further item is
                    // polled.
                    if (wasDone && !veryEnd) {
                        Throwable ex = this.errors.get();
                        if (ex != null) {
                            this.errors.terminateTo(this.subscriber);
                            this.worker.dispose();
                            return;
                        }
                    }
                    
                    Object value;
                    
                    try {
                        value = this.queue.poll();
                    }
                    catch (Throwable ex) {
                        ErrorUtil.throwIfFatal(ex);
                        this.upstream.cancel();
                        this.errors.addError(ex);
                        this.errors.terminateTo(this.subscriber);
                        this.worker.dispose();
                        return;
                    }
                    
                    boolean empty = (value == null);
                    
                    // After done and an empty queue the stream ends here; errors recorded under
                    // veryEnd are delivered through terminateTo.
                    if (wasDone && empty) {
                        this.errors.terminateTo(this.subscriber);
                        this.worker.dispose();
                        return;
                    }
                    if (!empty) {
                        Publisher<? extends R> p;
                        
                        try {
                            p = Objects.requireNonNull(this.mapper.apply((T)value), "The mapper returned a null Publisher");
                        }
                        catch (Throwable ex) {
                            ErrorUtil.throwIfFatal(ex);
                            this.upstream.cancel();
                            this.errors.addError(ex);
                            this.errors.terminateTo(this.subscriber);
                            this.worker.dispose();
                            return;
                        }
                        if (this.fusionMode != 1) {
                            int c = this.consumed + 1;
                            if (c == this.limit) {
                                this.consumed = 0;
                                this.upstream.request(c);
                            } else {
                                this.consumed = c;
                            }
                        }
                        if (p instanceof ThrowingSupplier) {
                            @SuppressWarnings("unchecked")
                            ThrowingSupplier<? extends R> callable = (ThrowingSupplier<? extends R>)p;
                            
                            R vr;
                            
                            try {
                                vr = callable.get();
                            }
                            catch (Throwable ex) {
                                ErrorUtil.throwIfFatal(ex);
                                this.errors.addError(ex);
                                // Without veryEnd a supplier failure ends the stream at once. With
                                // veryEnd it is recorded and treated as an empty result so
                                // draining continues.
                                if (!veryEnd) {
                                    this.upstream.cancel();
                                    this.errors.terminateTo(this.subscriber);
                                    this.worker.dispose();
                                    return;
                                }
                                vr = null;
                            }
                            
                            if (vr != null) {
                                if (this.cancelled) {
                                    continue;
                                } else {
                                    if (this.inner.isUnbounded()) {
                                        this.subscriber.onNext(vr);
                                        continue;
                                    } else {
                                        this.active = true;
                                        this.inner.setSubscription(new ConcatMapOperator.ScalarSubscription<R>(vr, this.inner));
                                    }
                                }
                            } else {
                                continue;
                            }
                        } else {
                            this.active = true;
                            p.subscribe(this.inner);
                        }
                    }
                }
                if (this.decrementAndGet() == 0) {
                    break;
                }
            }
        }
    }
}
