/*
 * Runs a callback on each item right after it has been passed downstream. Conditional subscribers
 * get a wrapper that also forwards tryOnNext. Both wrappers call the callback from onNext or, once
 * fused with the upstream queue, from poll after the item leaves the queue.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.operators.ConditionalSubscriber;
import org.jetbrains.annotations.Nullable;
import org.reactivestreams.Subscriber;

public final class OnAfterNextFlowable<T> extends SourceOperator<T, T> {

    public final Consumer<? super T> onAfterNext;

    public OnAfterNextFlowable(Flowable<T> source, Consumer<? super T> onAfterNext) {
        super(source);
        this.onAfterNext = onAfterNext;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        // Picking the conditional wrapper keeps the downstream's tryOnNext path available.
        if (s instanceof ConditionalSubscriber) {
            source.subscribe(new OnAfterNextConditionalSubscriber<T>((ConditionalSubscriber<? super T>) s, onAfterNext));
        } else {
            source.subscribe(new OnAfterNextSubscriber<T>(s, onAfterNext));
        }
    }

    public static final class OnAfterNextSubscriber<T> extends io.reactivex.rxjava3.internal.subscribers.BasicFuseableSubscriber<T, T> {

        public final Consumer<? super T> onAfterNextAction;

        public OnAfterNextSubscriber(Subscriber<? super T> actual, Consumer<? super T> onAfterNext) {
            super(actual);
            this.onAfterNextAction = onAfterNext;
        }

        @Override
        public void onNext(T t) {
            // Once fail or a terminal signal sets done, later items are ignored and the callback
            // does not run.
            if (!done) {
                downstream.onNext(t);

                // Only when not fused; in fused mode poll() runs the callback.
                if (sourceMode == 0) {
                    try {
                        onAfterNextAction.accept(t);
                    } catch (Throwable ex) {
                        // A throwing callback ends the stream through fail; the item has
                        // already been delivered.
                        fail(ex);
                    }
                }
            }
        }

        @Override
        public int requestFusion(int mode) {
            // transitiveBoundaryFusion passes the requested mode upstream and refuses it when it
            // carries the boundary flag, so draining does not move the callback onto another
            // thread.
            return transitiveBoundaryFusion(mode);
        }

        @Override
        @Nullable
        public T poll() throws Throwable {
            // A null from the queue means it is empty, so no callback runs; an exception from the
            // callback escapes poll to its caller.
            T v = qs.poll();
            if (v != null) {
                onAfterNextAction.accept(v);
            }

            return v;
        }
    }

    public static final class OnAfterNextConditionalSubscriber<T> extends io.reactivex.rxjava3.internal.subscribers.BasicFuseableConditionalSubscriber<T, T> {

        public final Consumer<? super T> onAfterNextAction;

        public OnAfterNextConditionalSubscriber(ConditionalSubscriber<? super T> actual, Consumer<? super T> onAfterNext) {
            super(actual);
            this.onAfterNextAction = onAfterNext;
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);

            // Only when not fused; in fused mode poll() runs the callback.
            if (sourceMode == 0) {
                try {
                    onAfterNextAction.accept(t);
                } catch (Throwable ex) {
                    fail(ex);
                }
            }
        }

        @Override
        public boolean tryOnNext(T t) {
            // The callback runs whether or not downstream accepted the item, and b is returned
            // unchanged so upstream learns if the item was consumed.
            boolean b = downstream.tryOnNext(t);
            try {
                onAfterNextAction.accept(t);
            } catch (Throwable ex) {
                fail(ex);
            }
            return b;
        }

        @Override
        public int requestFusion(int mode) {
            return transitiveBoundaryFusion(mode);
        }

        @Override
        @Nullable
        public T poll() throws Throwable {
            // As in the plain wrapper, the callback runs only for a non-null item taken from the
            // queue.
            T v = qs.poll();
            if (v != null) {
                onAfterNextAction.accept(v);
            }

            return v;
        }
    }
}
