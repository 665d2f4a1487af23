/*
 * Coil fetcher factory for HairMakeBean data: each create call returns a new AiImageProcessor
 * built from the data, the SplitApi given at construction, the image loader and the request
 * options, so one factory serves all such requests.
 */
package unnamed;

import coil3.ImageLoader;
import coil3.fetch.Fetcher;
import coil3.request.Options;
import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ProviderFactory implements Fetcher.Factory<HairMakeBean> {

    @NonNull2
    public final SplitApi source;
    public static final int STABLE = 8;

    public ProviderFactory(@NonNull2 SplitApi source) {
        this.source = source;
    }

    @Override
    @Nullable
    public Fetcher create(@NonNull2 HairMakeBean data, @NonNull2 Options options, @NonNull2 ImageLoader imageLoader) {
        return new AiImageProcessor(data, this.source, imageLoader, options);
    }
}
