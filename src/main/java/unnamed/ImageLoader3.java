/*
 * Fetcher that picks one of two strings from a CustomerProfile, turns it into a request value and
 * hands that value to whichever fetcher the image loader's components select. It takes the big
 * string when ImageSizes.isLarge(source) is true and the small one otherwise, maps it with the
 * loader's registered mappers, and then delegates the fetch.
 */
package unnamed;

import coil3.fetch.FetchResult;
import coil3.fetch.Fetcher;
import coil3.ImageLoader;
import coil3.request.Options;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ImageLoader3
implements Fetcher {
    public static final int STABILITY_BITS = 8;
    @NonNull2
    public final CustomerProfile sizes;
    @NonNull2
    public final Options source;
    @NonNull2
    public final ImageLoader context;

    public ImageLoader3(@NonNull2 CustomerProfile customerProfile, @NonNull2 Options options, @NonNull2 ImageLoader imageLoader) {
        this.sizes = customerProfile;
        this.source = options;
        this.context = imageLoader;
    }

    @Override
    @Nullable
    public Object fetch(@NonNull2 Continuation<? super FetchResult> continuation) {
        String string = ImageSizes.isLarge(this.source) ? this.sizes.getBig() : this.sizes.getSmall();
        Object object = this.context.getComponents().map(string, this.source);
        Pair<Fetcher, Integer> pair = this.context.getComponents().newFetcher(object, this.source, this.context);
        // No registered fetcher accepts the mapped value, so the fetch returns null instead of a
        // result.
        if (pair == null) {
            return null;
        }
        Fetcher customApply = pair.component1();
        return customApply.fetch(continuation);
    }
}
