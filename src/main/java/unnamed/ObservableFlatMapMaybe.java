/*
 * Maps each upstream item to a MaybeSource and emits only the newest inner result: every new
 * upstream item disposes the previous inner observer and replaces it in one atomic slot.
 * FlatMapMaybeObserver owns that slot, an error container and the done and cancelled flags. Inner
 * observers report success, completion or error back to it, and every emission to downstream goes
 * through drain, a work-in-progress loop counted by the AtomicInteger the observer extends.
 * Without delayErrors the first error shuts everything down and terminates downstream. With
 * delayErrors, errors are held until upstream is done and no inner remains.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ObservableFlatMapMaybe<T, R> extends Observable3<R> {
    public final Observable3<T> source;
    public final ThrowingFunction<? super T, ? extends MaybeSource<? extends R>> mapper;
    public final boolean delayErrors;

    public ObservableFlatMapMaybe(Observable3<T> source, ThrowingFunction<? super T, ? extends MaybeSource<? extends R>> mapper, boolean delayErrors) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
    }

    @Override
    public void subscribeActual(Observer2<? super R> observer) {
        // When the helper returns true it has already served the observer, so no
        // FlatMapMaybeObserver is created or subscribed.
        if (ScalarSourceHelper.tryScalarSubscribe(source, mapper, observer)) {
            return;
        }

        source.subscribe(new FlatMapMaybeObserver<>(observer, mapper, delayErrors));
    }

    public static final class FlatMapMaybeObserver<T, R>
            extends AtomicInteger
            implements Observer2<T>, Disposable {

        public static final long serialVersionUID = -5402190102429853762L;
        /**
         * Sentinel that marks the slot as closed for good; drain treats it as empty and onNext
         * refuses to install an inner once it is there, so its null parent is never called.
         */
        public static final InnerObserver<Object> INNER_DISPOSED = new InnerObserver<>(null);
        public final Observer2<? super R> downstream;
        public final ThrowingFunction<? super T, ? extends MaybeSource<? extends R>> mapper;
        /**
         * Collects upstream and inner errors; drain uses it to terminate downstream and dispose
         * hands it over to tryTerminateAndReport.
         */
        public final CompositeDisposable2 errors;
        public final boolean delayErrors;

        public volatile boolean cancelled;

        /**
         * Assigned only in onSubscribe; the mapper-failure path, innerError and dispose call it,
         * so they rely on onSubscribe having run first.
         */
        public Disposable upstream;

        /**
         * Holds the active inner observer, null when none is active, or INNER_DISPOSED once
         * closed.
         */
        public final AtomicReference<InnerObserver<R>> current;

        public volatile boolean done;

        public FlatMapMaybeObserver(Observer2<? super R> actual, ThrowingFunction<? super T, ? extends MaybeSource<? extends R>> mapper, boolean delayErrors) {
            this.downstream = actual;
            this.mapper = mapper;
            this.delayErrors = delayErrors;
            this.errors = new CompositeDisposable2();
            this.current = new AtomicReference<>();
        }

        /**
         * Swapping in the sentinel first means no later onNext can install an inner; only a real
         * previous inner is disposed, never null or the sentinel.
         */
        public void disposeInner() {
            InnerObserver<R> o = current.getAndSet((InnerObserver<R>) INNER_DISPOSED);
            if (o != null && o != INNER_DISPOSED) {
                o.dispose();
            }
        }

        public void drain() {
            // Only the caller that raises the counter from 0 runs the loop; any other caller just
            // raises it so the running loop makes another pass.
            if (getAndIncrement() != 0) {
                return;
            }

            Observer2<? super R> actual = downstream;
            CompositeDisposable2 errors = this.errors;
            AtomicReference<InnerObserver<R>> current = this.current;

            int missed = 1;

            for (; ; ) {
                if (cancelled) {
                    return;
                }

                if (errors.get() != null && !delayErrors) {
                    errors.tryTerminateConsumer(actual);
                    return;
                }

                // done is read before the slot: onComplete and onError arrive after every onNext,
                // so once done is seen no new inner can appear and an empty slot afterwards means
                // nothing is left to emit.
                boolean d = done;

                InnerObserver<R> inner = current.get();
                boolean empty = inner == null || inner == INNER_DISPOSED;

                if (d && empty) {
                    errors.tryTerminateConsumer(actual);
                    return;
                }

                // Clearing the slot before onNext stops a later pass from emitting the same item
                // twice; continue re-checks cancellation and errors before the counter is touched.
                if (!empty && inner.item != null) {
                    current.compareAndSet(inner, null);
                    actual.onNext(inner.item);
                    continue;
                }

                // Subtracts the passes already handled, and a non-zero result means drain was
                // called meanwhile. Example: two extra calls during a pass raise the counter to 3,
                // missed becomes 3-1=2, and the next pass subtracts 2 to reach 0 and leave.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        public void innerComplete(InnerObserver<R> sender) {
            // A completion counts only if the sender is still in the slot; a replaced inner fails
            // the compare and is ignored.
            if (current.compareAndSet(sender, null)) {
                drain();
            }
        }

        /**
         * Errors from a replaced inner go to RxJavaPlugins.onError instead of downstream. For the
         * current inner the error is stored, and without delayErrors upstream and the slot are
         * shut before drain terminates downstream.
         */
        public void innerError(InnerObserver<R> sender, Throwable ex) {
            if (current.compareAndSet(sender, null)) {
                if (errors.tryAddThrowableOrReport(ex)) {
                    if (!delayErrors) {
                        upstream.dispose();
                        disposeInner();
                    }
                    drain();
                }
                return;
            }
            RxJavaPlugins.onError(ex);
        }

        @Override
        public void dispose() {
            // cancelled is set first so a running drain stops at its next check before upstream
            // and the inner are cut.
            cancelled = true;
            upstream.dispose();
            disposeInner();
            errors.tryTerminateAndReport();
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts only the first Disposable, and downstream receives this observer as
            // its handle only in that case.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T value) {
            // The previous inner is disposed before mapping, so only the newest item's MaybeSource
            // can still deliver; results of the old one are also filtered by the slot checks.
            InnerObserver<R> inner = current.get();
            if (inner != null) {
                inner.dispose();
            }

            MaybeSource<? extends R> source;
            try {
                source = Objects.requireNonNull(mapper.apply(value), "The mapper returned a null MaybeSource");
            } catch (Throwable ex) {
                // A failing mapper cuts upstream and closes the slot with the sentinel so no inner
                // can start, then routes the error through onError.
                Exceptions.throwIfFatal(ex);
                upstream.dispose();
                current.getAndSet((InnerObserver<R>) INNER_DISPOSED);
                onError(ex);
                return;
            }

            InnerObserver<R> observer = new InnerObserver<>(this);

            // Retries the compare until the new inner is installed, unless the slot was closed
            // meanwhile, in which case the new inner is dropped unsubscribed. The inner is
            // subscribed only after it is in the slot, so its callbacks find it there.
            for (; ; ) {
                inner = current.get();
                if (inner == INNER_DISPOSED) {
                    break;
                }
                if (current.compareAndSet(inner, observer)) {
                    source.subscribe(observer);
                    break;
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // Without delayErrors the inner is dropped at once; done is set only after the error
            // is stored, so drain sees the error no later than the finished state.
            if (errors.tryAddThrowableOrReport(e)) {
                if (!delayErrors) {
                    disposeInner();
                }
                done = true;
                drain();
            }
        }

        @Override
        public void onComplete() {
            done = true;
            drain();
        }

        /**
         * Keeps its MaybeSource subscription in itself so dispose can cut it, and holds the
         * success value until the parent's drain picks it up.
         */
        public static final class InnerObserver<R> extends AtomicReference<Disposable>
                implements SingleObserver2<R> {

            public static final long serialVersionUID = 8042919737683345351L;

            public final FlatMapMaybeObserver<?, R> parent;

            /**
             * Written on the inner's thread in onSuccess and read by drain, possibly on another
             * thread.
             */
            public volatile R item;

            public InnerObserver(FlatMapMaybeObserver<?, R> parent) {
                this.parent = parent;
            }

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(this, d);
            }

            @Override
            public void onSuccess(R t) {
                this.item = t;
                // drain reads only the slot, so a value from an inner that has already been
                // replaced is never emitted.
                parent.drain();
            }

            @Override
            public void onError(Throwable e) {
                parent.innerError(this, e);
            }

            @Override
            public void onComplete() {
                parent.innerComplete(this);
            }

            public void dispose() {
                DisposableHelper.dispose(this);
            }
        }
    }

}
