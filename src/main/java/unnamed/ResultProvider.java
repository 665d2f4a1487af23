package unnamed;

import coil3.fetch.FetchResult;
import coil3.ImageLoader;
import kotlin.coroutines.Continuation;

public interface ResultProvider {
    /**
     * Suspending call: the FetchResult may arrive through the continuation rather than the return
     * value.
     */
    @Nullable3
    Object load(@NonNull2 Continuation<? super FetchResult> continuation);

    interface Factory<T> {
        @Nullable3
        ResultProvider create4(
                @NonNull2 T t,
                @NonNull2 Options options,
                @NonNull2 ImageLoader ImageLoader
        );
    }
}
