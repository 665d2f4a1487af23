/*
 * Subscribes each downstream subscriber to source through a new FlowableTake.TakeSubscriber built
 * with limit, so every subscription gets its own wrapper.
 */
package unnamed;

public final class FlowableLimit<T> extends Flowable<T> {
    public final long limit;
    public final Publisher<T> source;

    public FlowableLimit(Publisher<T> source, long limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> subscriber) {
        this.source.subscribe(new FlowableTake.TakeSubscriber<>(subscriber, this.limit));
    }
}
