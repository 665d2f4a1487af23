package unnamed;

import coil3.fetch.FetchResult;
import coil3.ImageLoader;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

@StabilityInferred(parameters = 0)
public final class ImageLoader3
implements ResultProvider {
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
    @Nullable3
    public Object load(@NonNull2 Continuation<? super FetchResult> continuation) {
        // The large/small decision on source chooses which size string is mapped into a request.
        String string = ImageSizes.isLarge(this.source) ? this.sizes.getBig() : this.sizes.getSmall();
        Object object = this.context.getComponents().map(string, this.source);
        Pair pair = CodecRegistry.findParserFromDefaults(this.context.getComponents(), object, this.source, this.context, 0, 8, null);
        // No parser in the defaults accepts the mapped value, so nothing is loaded and the caller
        // gets null.
        if (pair == null) {
            return null;
        }
        ResultProvider customApply = (ResultProvider) pair.component1();
        return customApply.load(continuation);
    }
}
