/*
 * Emits the item at a zero-based index of a Flowable and then cancels the upstream. If the source
 * completes before reaching that index, it emits defaultValue when that is non-null. Otherwise it
 * signals NoSuchElementException when errorOnFewer is set, or simply completes. A done flag makes
 * sure only the first terminal outcome reaches downstream.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.NoSuchElementException;

public final class ElementAtOrDefault<T> extends SourceOperator<T, T> {
    public final long index;
    public final T defaultValue;
    public final boolean errorOnFewer;
    public ElementAtOrDefault(Flowable<T> source, long index, T defaultValue, boolean errorOnFewer) {
        super(source);
        this.index = index;
        this.defaultValue = defaultValue;
        this.errorOnFewer = errorOnFewer;
    }
    @Override
    public void subscribeActual(Subscriber<? super T> t) {
        source.subscribe(new ElementAtSubscriber<T>(t, index, defaultValue, errorOnFewer));
    }
    public static final class ElementAtSubscriber<T> extends ScalarSubscription2<T> implements FlowableSubscriber<T> {
        public static final long serialVersionUID = 4066607327284737757L;
        public final long index;
        public final T defaultValue;
        public final boolean errorOnFewer;
        public Subscription upstream;
        public long count;
        public boolean done;
        public ElementAtSubscriber(Subscriber<? super T> actual, long index, T defaultValue, boolean errorOnFewer) {
            super(actual);
            this.index = index;
            this.defaultValue = defaultValue;
            this.errorOnFewer = errorOnFewer;
        }
        @Override
        public void cancel() {
            // Cancelling clears the single-value state in the superclass and also stops the
            // upstream.
            super.cancel();
            upstream.cancel();
        }
        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                // Demand is unbounded because the skipped items are only counted and never
                // delivered.
                s.request(Long.MAX_VALUE);
            }
        }
        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            long c = count;
            // With index 2 and items a, b, c: count goes 0→1 on a, 1→2 on b, and c matches, so c
            // is emitted.
            if (c == index) {
                // done is set before the upstream is cancelled, so any signal that races in
                // afterward is ignored.
                done = true;
                upstream.cancel();
                emit(t);
            } else {
                count = c + 1;
            }
        }
        @Override
        public void onError(Throwable t) {
            if (done) {
                // Downstream has already ended, so the error goes to RxJava's global handler
                // instead.
                RxJavaPlugins.onError(t);
            } else {
                done = true;
                downstream.onError(t);
            }
        }
        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            T v = defaultValue;
            // A null defaultValue means there is no default, and errorOnFewer decides between an
            // error and empty completion.
            if (v == null) {
                if (errorOnFewer) {
                    downstream.onError(new NoSuchElementException());
                } else {
                    downstream.onComplete();
                }
            } else {
                emit(v);
            }
        }
    }
}
