package unnamed;

public final class FlowableFromPublisher<T> extends Flowable<T> {

    public final Publisher<? extends T> publisher;

    public FlowableFromPublisher(Publisher<? extends T> publisher) {
        this.publisher = publisher;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        publisher.subscribe(s);
    }
}
