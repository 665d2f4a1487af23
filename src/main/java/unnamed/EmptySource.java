package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.subscriptions.EmptySubscription;
import org.reactivestreams.Subscriber;

public final class EmptySource extends Flowable<Object> {
    /**
     * Shared instance; the class holds no per-instance state, so one copy serves all.
     */
    public static final Flowable<Object> EMPTY = new EmptySource();

    // Hands out the subscription but never signals items or completion.
    @Override
    public void subscribeActual(Subscriber<? super Object> s) {
        s.onSubscribe(EmptySubscription.INSTANCE);
    }
}
