/*
 * A Coil fetch contract: load produces a FetchResult through its Continuation, and Factory builds
 * a provider for a value of type T from options and the image loader, or may return null.
 */
package unnamed;

import coil3.fetch.FetchResult;
import coil3.ImageLoader;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public interface ResultProvider {
    @Nullable
    Object load(@NonNull2 Continuation<? super FetchResult> continuation);

    interface Factory<T> {
        @Nullable
        ResultProvider create4(
                @NonNull2 T t,
                @NonNull2 Options options,
                @NonNull2 ImageLoader ImageLoader
        );
    }
}
