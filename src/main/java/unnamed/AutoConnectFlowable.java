/*
 * Delays connecting a shared source until a set number of observers have subscribed, then connects
 * it once through the given connection callback.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class AutoConnectFlowable<T> extends Observable3<T>  {
    public final SourcePublisher<? extends T> source;
    public final int numberOfObservers;
    public final Consumer2<? super Disposable> connection;
    public final AtomicInteger subscriberCount;

    public AutoConnectFlowable(SourcePublisher<? extends T> source, int numberOfObservers, Consumer2<? super Disposable> connection) {
        this.source = source;
        this.numberOfObservers = numberOfObservers;
        this.connection = connection;
        this.subscriberCount = new AtomicInteger();
    }

    @Override
    public void subscribeActual(Observer2<? super T> child) {
        // Attaching before counting means the observer that triggers connect is already subscribed
        // when the source connects.
        this.source.subscribe(child);
        // Connect once the expected number of observers has subscribed.
        if (this.subscriberCount.incrementAndGet() == this.numberOfObservers) {
            this.source.connect(this.connection);
        }
    }
}
