package unnamed;

import coil3.ImageLoader;
import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class ProviderFactory implements ResultProvider.Factory<HairMakeBean> {

    @NonNull2
    public final SplitApi source;
    public static final int STABLE = 8;

    public ProviderFactory(@NonNull2 SplitApi source) {
        this.source = source;
    }

    @Override
    @Nullable3
    public ResultProvider create4(@NonNull2 HairMakeBean data, @NonNull2 Options options, @NonNull2 ImageLoader imageLoader) {
        return new AiImageProcessor(data, this.source, imageLoader, options);
    }
}
