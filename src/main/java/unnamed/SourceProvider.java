package unnamed;

import io.reactivex.rxjava3.core.SingleSource;

public interface SourceProvider<T> {
    /**
     * The source may be null, and callers must handle that.
     */
    @Nullable2
    SingleSource<T> source();
}
