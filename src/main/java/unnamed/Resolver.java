package unnamed;

import androidx.annotation.Nullable;

public interface Resolver {
    /**
     * May return null when no node is resolved for the given drawable and layers.
     */
    @Nullable
    NamedNode resolve(LottieDrawable drawable, BaseLayer2 layer, BaseLayer3 bl);
}
