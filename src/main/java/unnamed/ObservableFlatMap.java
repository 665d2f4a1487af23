/*
 * Maps each upstream value to an inner source and subscribes to those inner sources strictly one
 * at a time, relaying their values downstream. subscribeActual first tries a scalar shortcut, then
 * picks one of two observers: ImmediateMergeObserver ends the chain on the first error, while
 * FlatMapMainObserver gathers errors in a CompositeDisposable2 and reports them before the next
 * mapping or only at the end. In both, upstream values wait in a queue. A drain loop guarded by an
 * AtomicInteger counter takes the next value only when no inner source is active, and the single
 * inner observer clears that flag on completion and re-enters drain.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Maps each value emitted by the upstream [ObservableSource] into an [ObservableSource] and subscribes to these
 * sources one after another, relaying their values in order.
 * @param T the source (input) value type
 * @param U the output value type
 */
public final class ObservableFlatMap<T, U> extends AbstractObservable<T, U> {

    public final ThrowingFunction<? super T, ? extends ObservableSource<? extends U>> mapper;

    /**
     * IMMEDIATE selects ImmediateMergeObserver; END makes FlatMapMainObserver hold every error
     * until termination; any other phase checks for errors before each new mapping.
     */
    public final TimingPhase delayErrors;

    /**
     * Capacity used for the queue of waiting upstream values; raised to at least 8, so 0 or a
     * negative request becomes 8.
     */
    public final int bufferSize;

    public ObservableFlatMap(ObservableSource<T> source, ThrowingFunction<? super T, ? extends ObservableSource<? extends U>> mapper, int bufferSize, TimingPhase delayErrors) {
        super(source);
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.bufferSize = Math.max(8, bufferSize);
    }

    @Override
    public void subscribeActual(Observer2<? super U> s) {
        // When the scalar shortcut handles the subscription it returns true, and no observer is
        // built here.
        if (ObservableScalarXMap.tryScalarXMapSubscribe(source, s, mapper)) {
            return;
        }
        if (delayErrors == TimingPhase.IMMEDIATE) {
            // In this mode both the upstream's onError and the inner observer call the downstream
            // directly, so it is wrapped in SerializedObserver.
            final SerializedObserver serialized = new SerializedObserver(s);
            source.subscribe(new ImmediateMergeObserver<>(serialized, mapper, bufferSize));
        } else {
            source.subscribe(new FlatMapMainObserver<>(s, mapper, bufferSize, delayErrors == TimingPhase.END));
        }
    }

    /**
     * The inherited AtomicInteger is the drain work counter: only the call that raises it from 0
     * runs the loop.
     */
    public static final class FlatMapMainObserver<T, R> extends AtomicInteger implements Observer2<T>, Disposable {

        public static final long serialVersionUID = -6951100001833242599L;
        public final Observer2<? super R> downstream;

        public final ThrowingFunction<? super T, ? extends ObservableSource<? extends R>> mapper;

        /**
         * When true, every error, inner or upstream, is held until the upstream and the last inner
         * source are finished.
         */
        public final boolean delayErrors;

        /**
         * Collects errors; drain uses tryTerminateConsumer both for error termination and for
         * normal completion.
         */
        public final CompositeDisposable2 errors;

        /**
         * Set by dispose and by every terminal path in drain; isDisposed reports it.
         */
        public volatile boolean cancelled;

        public Disposable upstream;

        public final int maxConcurrency;

        /**
         * True while an inner source is subscribed; drain takes no new upstream value until the
         * inner observer clears it.
         */
        public volatile boolean active;

        /**
         * Set by upstream termination, or at once for fusion mode 1; drain ends the stream only
         * when done was seen before an empty poll.
         */
        public volatile boolean done;

        /**
         * 0 means values arrive through onNext and are queued here; 1 and 2 are the fusion modes
         * granted in onSubscribe, where the queue is the upstream itself.
         */
        public int sourceMode;

        public SimpleQueue<T> queue;

        /**
         * One inner observer is reused for every inner source; this works because only one is
         * subscribed at a time and onSubscribe swaps its Disposable.
         */
        public final FlatMapInnerObserver<R> inner;

        public FlatMapMainObserver(Observer2<? super R> actual, ThrowingFunction<? super T, ? extends ObservableSource<? extends R>> mapper, int maxConcurrency, boolean delayErrors) {
            this.downstream = actual;
            this.mapper = mapper;
            this.maxConcurrency = maxConcurrency;
            this.delayErrors = delayErrors;
            this.errors = new CompositeDisposable2();
            this.inner = new FlatMapInnerObserver<>(actual, this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe once upstream is set.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                if (d instanceof ReplayableConnection) {
                    @SuppressWarnings("unchecked")
                    final FuseableQueue f = (ReplayableConnection)d;
                    // Asks for fusion mode 3; the granted mode decides where values are read from.
                    int m = f.requestFusion(3);
                    // Mode 1: the fused queue already holds every value, so done is set and drain
                    // runs right after the downstream subscribes.
                    if (m == 1) {
                        sourceMode = m;
                        queue = f;
                        done = true;
                        downstream.onSubscribe(this);
                        drain();
                        return;
                    }
                    // Mode 2: values show up in the fused queue later, and onNext only triggers
                    // drain.
                    if (m == 2) {
                        sourceMode = m;
                        queue = f;
                        downstream.onSubscribe(this);
                        return;
                    }
                }
                // No fusion: values from onNext are buffered in a queue sized by maxConcurrency.
                queue = new BoundedQueue<>(maxConcurrency);
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            // In a fused mode the value already sits in the upstream's queue, so only a drain is
            // needed.
            if (sourceMode == 0) {
                queue.offer(t);
            }
            drain();
        }

        @Override
        public void onError(Throwable e) {
            // Only an accepted error sets done; the error itself reaches the downstream through
            // drain.
            if (errors.tryAddThrowableOrReport(e)) {
                done = true;
                drain();
            }
        }

        @Override
        public void onComplete() {
            done = true;
            drain();
        }

        @SuppressWarnings("unchecked")
        public void drain() {
            // Concurrent callers only raise the counter; the running loop sees the raise and goes
            // round again, so no signal is lost.
            if (getAndIncrement() == 0) {
                final SimpleQueue<T> q = queue;
                final Observer2<? super R> downstream = this.downstream;
                final CompositeDisposable2 errors = this.errors;
                for (;;) {
                    // While an inner source is active the pass does nothing but decrement; the
                    // inner observer's completion starts the next pass.
                    if (!active) {
                        if (cancelled) {
                            q.clear();
                            return;
                        }
                        // Without delayed errors, any collected error ends the stream here, before
                        // another value is mapped.
                        boolean err = !delayErrors && errors.get() != null;
                        if (err) {
                            q.clear();
                            cancelled = true;
                            errors.tryTerminateConsumer(downstream);
                            return;
                        }
                        // done is read before polling: if it was already true and the poll then
                        // finds nothing, no value can still arrive, so completing is correct.
                        boolean d = done;
                        T t;
                        try {
                            t = q.poll();
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            cancelled = true;
                            upstream.dispose();
                            // A poll failure disposes upstream and terminates with this error
                            // added to any already collected.
                            errors.tryAddThrowableOrReport(ex);
                            errors.tryTerminateConsumer(downstream);
                            return;
                        }
                        boolean empty = t == null;

                        if (d && empty) {
                            cancelled = true;
                            errors.tryTerminateConsumer(downstream);
                            return;
                        }
                        if (!empty) {
                            ObservableSource<? extends R> p;
                            try {
                                // A null inner source becomes a NullPointerException and is
                                // handled like a mapper failure.
                                p = Objects.requireNonNull(mapper.apply(t), "The mapper returned a null ObservableSource");
                            } catch (Throwable ex) {
                                Exceptions.throwIfFatal(ex);
                                cancelled = true;
                                upstream.dispose();
                                q.clear();
                                errors.tryAddThrowableOrReport(ex);
                                errors.tryTerminateConsumer(downstream);
                                return;
                            }
                            if (p instanceof ThrowingSupplier) {
                                // Scalar sources are emitted directly without subscribing
                                Object r;
                                try {
                                    r = ((ThrowingSupplier) p).get();
                                } catch (Throwable ex) {
                                    // A failing supplier is recorded, not thrown; without delayed
                                    // errors the next pass's error check then ends the stream.
                                    Exceptions.throwIfFatal(ex);
                                    errors.tryAddThrowableOrReport(ex);
                                    continue;
                                }
                                // A null result is skipped, so the supplier acts as empty, and
                                // nothing is emitted once cancelled; either way the loop polls the
                                // next value straight away.
                                if (r != null && !cancelled) {
                                    downstream.onNext((R) r);
                                }
                                continue;
                            }
                            // active is set before subscribing because the inner source may
                            // complete inside subscribe; its drain call then only raises the
                            // counter, and this loop takes the next value on the following pass.
                            active = true;
                            p.subscribe(inner);
                        }
                    }
                    // Leaves only when no further drain request arrived during this pass.
                    if (decrementAndGet() == 0) {
                        break;
                    }
                }
            }
        }

        @Override
        public void dispose() {
            // Disposes upstream and the current inner source, then finalizes the error holder with
            // tryTerminateAndReport.
            cancelled = true;
            upstream.dispose();
            inner.dispose();
            errors.tryTerminateAndReport();
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        public static final class FlatMapInnerObserver<R> extends AtomicReference<Disposable> implements Observer2<R> {

            public static final long serialVersionUID = 2620149119579502636L;
            public final Observer2<? super R> downstream;
            public final FlatMapMainObserver<?, R> parent;

            public FlatMapInnerObserver(Observer2<? super R> actual, FlatMapMainObserver<?, R> parent) {
                this.downstream = actual;
                this.parent = parent;
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Stores the new inner source's Disposable, replacing the one from the previous
                // inner source.
                DisposableHelper.replace(this, d);
            }

            @Override
            public void onNext(R t) {
                // Inner values go straight to the downstream; only one inner source is subscribed
                // at a time.
                downstream.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                FlatMapMainObserver<?, R> p = parent;
                // Without delayed errors the upstream is stopped at once, yet termination still
                // goes through drain, which sees the error on its next pass.
                if (p.errors.tryAddThrowableOrReport(e)) {
                    if (!p.delayErrors) {
                        p.upstream.dispose();
                    }
                    p.active = false;
                    p.drain();
                }
            }

            @Override
            public void onComplete() {
                FlatMapMainObserver<?, R> p = parent;
                // Clearing active lets drain subscribe to the next queued value or complete.
                p.active = false;
                p.drain();
            }

            public void dispose() {
                DisposableHelper.dispose(this);
            }
        }
    }

    /**
     * Same one-at-a-time scheme with the same queue and fusion handling, but every error is sent
     * downstream at once after disposing everything, with no gathering.
     */
    public static final class ImmediateMergeObserver<T, U> extends AtomicInteger implements Observer2<T>, Disposable {

        public static final long serialVersionUID = 8828587559905699186L;
        public final Observer2<? super U> downstream;

        public final ThrowingFunction<? super T, ? extends ObservableSource<? extends U>> mapper;

        public final int maxConcurrency;

        public volatile boolean cancelled;

        public Disposable upstream;

        public volatile boolean active;

        public volatile boolean done;

        public int sourceMode;

        public SimpleQueue<T> queue;

        public final ImmediateInnerObserver<U> inner;

        public ImmediateMergeObserver(Observer2<? super U> actual, ThrowingFunction<? super T, ? extends ObservableSource<? extends U>> mapper, int maxConcurrency) {
            this.downstream = actual;
            this.mapper = mapper;
            this.maxConcurrency = maxConcurrency;
            this.inner = new ImmediateInnerObserver<>(actual, this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                if (d instanceof ReplayableConnection) {
                    @SuppressWarnings("unchecked")
                    final FuseableQueue f = (ReplayableConnection)d;
                    int m = f.requestFusion(3);
                    if (m == 1) {
                        sourceMode = m;
                        queue = f;
                        done = true;
                        downstream.onSubscribe(this);
                        drain();
                        return;
                    }
                    if (m == 2) {
                        sourceMode = m;
                        queue = f;
                        downstream.onSubscribe(this);
                        return;
                    }
                }
                queue = new BoundedQueue<>(maxConcurrency);
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            // Signals after termination are dropped; a second error goes to RxJavaPlugins.onError
            // instead.
            if (done) {
                return;
            }
            if (sourceMode == 0) {
                queue.offer(t);
            }
            drain();
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            // done is set before dispose so later onNext, onComplete and onError calls are
            // ignored.
            done = true;
            dispose();
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            drain();
        }

        /**
         * Called by the inner observer when its source completes; clears active so drain can take
         * the next value.
         */
        public void innerComplete() {
            active = false;
            drain();
        }

        public void drain() {
            if (getAndIncrement() == 0) {
                // Runs at least once, then repeats while drain requests arrived during the pass.
                do {
                    // Checked on every pass, so a disposal between passes clears the queue and
                    // stops.
                    if (cancelled) {
                        queue.clear();
                        return;
                    }

                    if (!active) {

                        boolean d = done;
                        T t;
                        try {
                            t = queue.poll();
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            // A poll or mapper failure disposes upstream and inner, empties the
                            // queue and errors out immediately.
                            dispose();
                            queue.clear();
                            downstream.onError(ex);
                            return;
                        }
                        boolean empty = t == null;

                        // Completes only when upstream had finished and the queue was empty at
                        // that same read.
                        if (d && empty) {
                            cancelled = true;
                            downstream.onComplete();
                            return;
                        }

                        if (!empty) {
                            ObservableSource<? extends U> p;
                            try {
                                p = Objects.requireNonNull(mapper.apply(t), "The mapper returned a null ObservableSource");
                            } catch (Throwable ex) {
                                Exceptions.throwIfFatal(ex);
                                dispose();
                                queue.clear();
                                downstream.onError(ex);
                                return;
                            }

                            // Set before subscribing so a synchronous inner completion, which
                            // calls innerComplete, is picked up on the next pass.
                            active = true;
                            p.subscribe(inner);
                        }
                    }
                } while (decrementAndGet() != 0);
            }
        }

        @Override
        public void dispose() {
            // Disposes the current inner source and upstream; the queue is cleared here only if no
            // drain loop is running, since a running loop clears it itself on seeing cancelled.
            cancelled = true;
            inner.dispose();
            upstream.dispose();
            if (getAndIncrement() == 0) {
                queue.clear();
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        public static final class ImmediateInnerObserver<U> extends AtomicReference<Disposable> implements Observer2<U> {

            public static final long serialVersionUID = -7449079488798789337L;

            public final Observer2<? super U> downstream;

            public final ImmediateMergeObserver<?, ?> parent;

            public ImmediateInnerObserver(Observer2<? super U> actual, ImmediateMergeObserver<?, ?> parent) {
                this.downstream = actual;
                this.parent = parent;
            }

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.replace(this, d);
            }

            @Override
            public void onNext(U t) {
                downstream.onNext(t);
            }

            @Override
            public void onError(Throwable t){
                // An inner error disposes the parent, stopping upstream and this observer, before
                // the error goes downstream.
                parent.dispose();
                downstream.onError(t);
            }

            @Override
            public void onComplete() {
                parent.innerComplete();
            }

            public void dispose() {
                DisposableHelper.dispose(this);
            }
        }
    }
}
