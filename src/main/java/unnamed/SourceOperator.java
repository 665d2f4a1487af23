/*
 * Base for RxJava Flowable operators built on a single upstream Flowable. The constructor rejects
 * a null source with a NullPointerException, and source() exposes the upstream through
 * HasUpstreamPublisher.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.fuseable.HasUpstreamPublisher;
import org.reactivestreams.Publisher;

import java.util.Objects;

public abstract class SourceOperator<T, R> extends Flowable<R> implements HasUpstreamPublisher<T> {
    // The upstream source.
    public final Flowable<T> source;

    public SourceOperator(Flowable<T> source) {
        this.source = Objects.requireNonNull(source, "source is null");
    }

    @Override
    public final Publisher<T> source() {
        return source;
    }
}
