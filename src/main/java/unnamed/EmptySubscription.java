/*
 * A stateless subscription singleton for sources that end at once. complete and error send
 * onSubscribe with INSTANCE before the terminal signal, which keeps the Reactive Streams rule that
 * onSubscribe comes first. As a fused queue it is always empty: poll gives null and offer throws.
 */
package unnamed;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.operators.QueueSubscription;
import org.jetbrains.annotations.Nullable;
import org.reactivestreams.Subscriber;

public enum EmptySubscription implements QueueSubscription<Object> {
    INSTANCE;

    public static void complete(Subscriber<?> s) {
        s.onSubscribe(INSTANCE);
        s.onComplete();
    }

    public static void error(Throwable e, Subscriber<?> s) {
        s.onSubscribe(INSTANCE);
        s.onError(e);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void clear() {
    }

    @Override
    public int requestFusion(int mode) {
        // Accepts only the asynchronous mode bit: mode 3 gives 2, and mode 1 gives 0.
        return mode & 2;
    }

    @Override
    public boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    @Nullable
    public Object poll() {
        return null;
    }

    @Override
    public void request(long n) {
        // Only checks n, since there is never anything to deliver.
        SubscriptionHelper.validate(n);
    }
    @Override
    public String toString() {
        return "EmptySubscription";
    }
}
