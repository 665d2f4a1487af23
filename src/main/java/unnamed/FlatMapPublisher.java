/*
 * Wraps a source edd<T> so that it publishes R values. When the mapper returns a stream for each
 * source element, those streams are emitted through per-subscriber wrappers built with the given
 * prefetch. M is delegated directly to the source.
 */
package unnamed;

import java.util.stream.Stream;

public final class FlatMapPublisher<T, R> extends edd<R> {

    public final edd<T> source;

    public final iy7<? super T, ? extends Stream<? extends R>> mapper;

    public final int prefetch;

    public FlatMapPublisher(edd<T> source, iy7<? super T, ? extends Stream<? extends R>> mapper, int prefetch) {
        this.source = source;
        this.mapper = mapper;
        this.prefetch = prefetch;
    }

    @Override
    public int M() {
        return source.M();
    }

    @Override
    public void X(m5i<? super R>[] s) {
        // Nothing is wrapped or forwarded unless b0 accepts the array. The source then receives
        // one wrapper per entry, in the same index order as s.
        if (b0(s)) {
            int n = s.length;
            m5i[] parents = new m5i[n];
            for (int i = 0; i < n; i++) {
                // Each wrapper is built from the matching subscriber plus the shared mapper and
                // prefetch values.
                parents[i] = rh7.z9(s[i], mapper, prefetch);
            }
            source.X(parents);
        }
    }
}
