/*
 * Turns a Publisher of CompletableSources into one Completable that runs the sources one at a
 * time, in arrival order. ConcatSubscriber requests prefetch sources, buffers them in a queue (or
 * uses the upstream's own queue when fusion is granted), and drain starts the next source only
 * after InnerObserver reports that the previous one completed. The first error from the upstream
 * or from any inner source goes downstream. Later errors go to the global RxJavaPlugins handler.
 * Completion is signalled once the upstream is done, the queue is empty and no inner source is
 * running.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.operators.QueueSubscription;
import io.reactivex.rxjava3.operators.QueueFuseable;
import io.reactivex.rxjava3.operators.SimpleQueue;
import io.reactivex.rxjava3.operators.SpscLinkedArrayQueue;
import io.reactivex.rxjava3.operators.SpscArrayQueue;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import io.reactivex.rxjava3.exceptions.QueueOverflowException;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the CompletableSources emitted by a Publisher one after another
 * and completes once the Publisher and every source have completed.
 */
public final class ConcatCompletableOperator extends Completable {
    /**
     * Sources requested up front and capacity of the bounded queue. Integer.MAX_VALUE means an
     * unbounded request with a growable queue.
     */
    public final int prefetch;
    public final Publisher<? extends CompletableSource> sources;

    public ConcatCompletableOperator(Publisher<? extends CompletableSource> sources, int prefetch) {
        this.sources = sources;
        this.prefetch = prefetch;
    }

    @Override
    public void subscribeActual(final CompletableObserver observer) {
        sources.subscribe(new ConcatSubscriber(observer, prefetch));
    }

    public static final class ConcatSubscriber
    extends AtomicInteger
    implements FlowableSubscriber<CompletableSource>, Disposable {
        public static final long serialVersionUID = 9032184911934499404L;

        public final CompletableObserver downstream;
        public final AtomicBoolean errored;
        /**
         * One observer is reused for every inner source. The Disposable it holds also serves as
         * the disposed flag that isDisposed reads.
         */
        public final InnerObserver inner;
        public final int prefetch;
        public final int limit;
        public SimpleQueue<CompletableSource> queue;
        public Subscription upstream;
        public volatile boolean done;
        /** Set while an inner source is running and cleared when it completes. */
        public volatile boolean cancelled;
        /**
         * Inner sources started since the last replenishing request. It returns to zero each time
         * it reaches limit.
         */
        public int consumed;
        /**
         * 0 means no fusion, 1 synchronous fusion and 2 asynchronous fusion, matching the modes
         * returned by requestFusion.
         */
        public int sourceMode;

        public ConcatSubscriber(CompletableObserver actual, int prefetch) {
            this.downstream = actual;
            this.prefetch = prefetch;
            this.inner = new InnerObserver(this);
            this.errored = new AtomicBoolean();
            // Replenish after three quarters of the prefetch. For example, prefetch 32 gives 32 -
            // 8 = 24, so each 24 started sources trigger a request for 24 more.
            this.limit = prefetch - (prefetch >> 2);
        }

        @Override
        public void onSubscribe(Subscription d) {
            if (SubscriptionHelper.validate(this.upstream, d)) {
                this.upstream = d;

                int m = prefetch;

                // Integer.MAX_VALUE is widened to Long.MAX_VALUE so that the request means
                // unbounded.
                long bufferSize = m == Integer.MAX_VALUE ? Long.MAX_VALUE : m;

                if (d instanceof QueueSubscription) {
                    @SuppressWarnings("unchecked")
                    QueueFuseable<CompletableSource> f = (QueueSubscription<CompletableSource>) d;

                    // ask for any fusion mode; 1 means synchronous, 2 asynchronous
                    int mode = f.requestFusion(3);

                    // In sync mode the fused queue already holds every item and onNext is never
                    // called, so done is set and draining starts at once, with no request.
                    if (mode == 1) {
                        sourceMode = mode;
                        queue = f;
                        done = true;
                        downstream.onSubscribe(this);
                        drain();
                        return;
                    }

                    // In async mode onNext only signals that items are ready in the upstream's own
                    // queue, so demand is still requested.
                    if (mode == 2) {
                        sourceMode = mode;
                        queue = f;
                        downstream.onSubscribe(this);
                        d.request(bufferSize);
                        return;
                    }
                }

                if (m == Integer.MAX_VALUE) {
                    queue = new SpscLinkedArrayQueue<>(Flowable.bufferSize());
                } else {
                    queue = new SpscArrayQueue<>(m);
                }

                // Items may arrive synchronously during request, and drain can call
                // downstream.onComplete, so the downstream must be subscribed first.
                downstream.onSubscribe(this);

                d.request(bufferSize);
            }
        }

        @Override
        public void onNext(CompletableSource t) {
            // without fusion the items are queued here
            if (sourceMode == 0) {
                // A full bounded queue means the upstream sent more than was requested. That is
                // reported as an overflow error.
                if (!queue.offer(t)) {
                    onError(new QueueOverflowException());
                    return;
                }
            }
            drain();
        }

        @Override
        public void onError(Throwable e) {
            // The errored flag lets only one error reach the downstream. Later errors from the
            // upstream or from inner sources go to the global handler instead.
            if (errored.compareAndSet(false, true)) {
                DisposableHelper.dispose(inner);
                downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            done = true;
            drain();
        }

        @Override
        public void dispose() {
            // After this, isDisposed is true, so any running drain loop exits at its next check.
            upstream.cancel();
            DisposableHelper.dispose(inner);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(inner.get());
        }

        public void innerComplete() {
            // Clearing the flag lets the next drain pass subscribe to the next queued source.
            cancelled = false;
            drain();
        }

        public void fail(Throwable e) {
            if (errored.compareAndSet(false, true)) {
                // Here the error came from an inner source while the upstream may still be active,
                // so the upstream is cancelled before the error is forwarded.
                upstream.cancel();
                downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        public void drain() {
            // The work counter serialises the loop. Only the caller that raises it from zero runs
            // the loop, and concurrent callers just increment it so that the loop makes another
            // pass.
            if (getAndIncrement() != 0) {
                return;
            }

            do {
                if (isDisposed()) {
                    return;
                }

                if (!cancelled) {
                    // done is read before polling. If the upstream had finished by then, all of
                    // its items are already queued, so an empty poll proves that nothing more will
                    // come.
                    boolean d = done;

                    CompletableSource cs = null;
                    boolean empty;
                    try {
                        cs = queue.poll();
                        empty = cs == null;
                    } catch (Throwable e) {
                        Exceptions.throwIfFatal(e);
                        fail(e);
                        return;
                    }

                    if (d && empty) {
                        downstream.onComplete();
                        return;
                    }

                    if (!empty) {
                        // The flag is set before subscribing because a source can complete
                        // synchronously inside subscribe. innerComplete then clears the flag, and
                        // the counter makes the loop run again.
                        cancelled = true;
                        cs.subscribe(inner);
                        // Each started source counts toward the next replenishing request.
                        requestMore();
                    }
                }
            } while (decrementAndGet() != 0);
        }

        public void requestMore() {
            // In sync fusion there is no upstream demand to replenish.
            if (sourceMode != 1) {
                int c = consumed + 1;
                if (c == limit) {
                    consumed = 0;
                    upstream.request(c);
                } else {
                    consumed = c;
                }
            }
        }

        public static final class InnerObserver
        extends AtomicReference<Disposable>
        implements CompletableObserver {
            public static final long serialVersionUID = -5454794857847146511L;
            public final ConcatSubscriber parent;

            public InnerObserver(ConcatSubscriber parent) {
                this.parent = parent;
            }

            @Override
            public void onSubscribe(Disposable d) {
                // If the parent was already disposed, the new Disposable is disposed immediately.
                // That stops a source started during disposal.
                DisposableHelper.replace(this, d);
            }

            @Override
            public void onError(Throwable e) {
                parent.fail(e);
            }

            @Override
            public void onComplete() {
                parent.innerComplete();
            }
        }
    }
}
