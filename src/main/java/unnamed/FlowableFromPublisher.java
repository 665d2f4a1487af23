/*
 * Makes any Reactive Streams Publisher usable as a Flowable by passing each subscriber directly to
 * the publisher, with no wrapping, so the publisher alone is responsible for the signal rules.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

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
