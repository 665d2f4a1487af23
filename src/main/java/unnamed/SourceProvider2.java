package unnamed;

import io.reactivex.rxjava3.core.SingleSource;

public interface SourceProvider2<T> {
    /**
     * Annotated as never returning null.
     */
    @NonNullResult
    SingleSource<T> source();
}
