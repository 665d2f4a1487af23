/*
 * Contract for an image decoder built per fetch result by its Factory, which may return null;
 * fetchState takes a coroutine Continuation and returns a nullable result.
 */
package unnamed;

import coil3.ImageLoader;
import coil3.fetch.SourceFetchResult;
import coil3.request.Options;
import kotlin.coroutines.Continuation;

public interface Decoder2 {

    interface Factory {

        @Nullable
        Decoder2 create(@NonNull SourceFetchResult result, @NonNull Options options, @NonNull ImageLoader imageLoader);
    }

    @Nullable
    Object fetchState(@NonNull Continuation<? super UiState> continuation);
}
