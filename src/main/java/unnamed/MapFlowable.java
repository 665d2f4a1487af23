/*
 * Applies a mapper to each source item by subscribing a fresh MapOperator.MapSubscriber, which
 * wraps the downstream, to the source for every incoming subscriber; nothing runs before
 * subscription.
 */
package unnamed;

public final class MapFlowable<T, U> extends Flowable<U> {

    public final Publisher<T> source;

    public final ThrowingFunction<? super T, ? extends U> mapper;

    public MapFlowable(Publisher<T> source, ThrowingFunction<? super T, ? extends U> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribeActual(Subscriber<? super U> s) {
        source.subscribe(new MapOperator.MapSubscriber<T, U>(s, mapper));
    }
}
