/*
 * Passes on only values whose key, computed by the key selector, has not been added to a
 * per-subscription collection before. Each subscription gets its own collection from the supplier
 * in subscribeActual. The inner subscriber fills that collection in onNext or poll, and clears it
 * on termination or clear. A dropped duplicate is replaced by a request for one more item, so
 * downstream demand is still met. Fusion is refused across a thread boundary, so poll does the key
 * check when the consumer pulls.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.subscriptions.EmptySubscription;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.jetbrains.annotations.Nullable;
import org.reactivestreams.Subscriber;

import java.util.Collection;
import java.util.Objects;

/**
 * Filters out values whose key has already been seen in the flow, based on a
 * key selector and a key collection that is cleared when the flow terminates.
 *
 * @param <T> the value type
 * @param <K> the key type
 */
public final class DistinctByKeyFlowable<T, K> extends SourceOperator<T, T> {

    public final ThrowingFunction<? super T, K> keySelector;

    public final ThrowingSupplier<? extends Collection<? super K>> collectionSupplier;

    public DistinctByKeyFlowable(Flowable<T> source, ThrowingFunction<? super T, K> keySelector,
                                 ThrowingSupplier<? extends Collection<? super K>> collectionSupplier) {
        super(source);
        this.keySelector = keySelector;
        this.collectionSupplier = collectionSupplier;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> subscriber) {

        Collection<? super K> collection;

        try {
            // A failing supplier or a null collection ends the subscription with an error before
            // the source is subscribed; the empty subscription still gives the subscriber
            // onSubscribe first.
            collection = ExceptionHelper.nullCheck(collectionSupplier.get(), "The collectionSupplier returned a null Collection.");
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            EmptySubscription.error(e, subscriber);
            return;
        }

        source.subscribe(new DistinctKeySubscriber<>(subscriber, keySelector, collection));
    }

    /**
     * @param <T> the value type
     * @param <K> the key type
     */
    public static final class DistinctKeySubscriber<T, K> extends io.reactivex.rxjava3.internal.subscribers.BasicFuseableSubscriber<T, T> {

        public final ThrowingFunction<? super T, K> keySelector;

        public final Collection<? super K> collection;

        public DistinctKeySubscriber(Subscriber<? super T> downstream, ThrowingFunction<? super T, K> keySelector, Collection<? super K> collection) {
            super(downstream);
            this.keySelector = keySelector;
            this.collection = collection;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            // sourceMode 0 means no fusion. collection.add returns false for a key already
            // present, so keys a, b, a emit the first two values and drop the third.
            if (sourceMode == 0) {
                boolean b;

                try {
                    K k = keySelector.apply(t);

                    Objects.requireNonNull(k, "The keySelector returned a null key");

                    b = collection.add(k);
                } catch (Throwable ex) {
                    // fail cancels the upstream and signals the error downstream, so a throwing
                    // selector, a null key or a failing add ends the flow.
                    fail(ex);
                    return;
                }

                if (b) {
                    downstream.onNext(t);
                } else {
                    // A dropped value used one unit of demand without emitting anything, so one
                    // more is requested to replace it.
                    upstream.request(1);
                }
            } else {
                // fused mode: the values are pulled through poll()
                downstream.onNext(null);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            // Clearing releases the stored keys once the flow ends, whether by error or by
            // completion.
            collection.clear();
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            collection.clear();
            downstream.onComplete();
        }

        @Nullable
        @Override
        public T poll() throws Throwable {
            for (; ; ) {
                T t = qs.poll();

                if (t == null) {
                    return null;
                }

                Collection<? super K> c = collection;

                K k = keySelector.apply(t);

                Objects.requireNonNull(k, "The keySelector returned a null key");
                if (c.add(k)) {
                    return t;
                }

                // In async fused mode (2) each skipped duplicate is replaced by requesting one
                // more; in sync mode the loop just keeps polling until null.
                if (sourceMode == 2) {
                    upstream.request(1);
                }
            }
        }

        @Override
        public int requestFusion(int mode) {
            // Fusion is refused when the requester asks for a thread boundary, which keeps the key
            // selector from running on the consumer's thread.
            return transitiveBoundaryFusion(mode);
        }

        @Override
        public void clear() {
            collection.clear();
            super.clear();
        }
    }
}
