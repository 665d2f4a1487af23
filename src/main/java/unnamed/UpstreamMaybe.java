package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.internal.fuseable.HasUpstreamMaybeSource;

/**
 * A Maybe operator over one upstream MaybeSource. (RxJava's own base is package-private.)
 */
public abstract class UpstreamMaybe<T, R> extends Maybe<R> implements HasUpstreamMaybeSource<T> {

    public final MaybeSource<T> source;

    public UpstreamMaybe(MaybeSource<T> source) {
        this.source = source;
    }

    @Override
    public final MaybeSource<T> source() {
        return source;
    }
}
