package unnamed;

import java.util.Objects;

public abstract class SourceOperator<T, R> extends ff7<R> implements UpstreamProvider<T> {
    // The upstream source.
    public final ff7<T> source;

    /**
     * A null source fails here with "source is null" rather than later on use.
     */
    public SourceOperator(ff7<T> source) {
        this.source = Objects.requireNonNull(source, "source is null");
    }

    @Override
    public final kbe<T> source() {
        return source;
    }
}
