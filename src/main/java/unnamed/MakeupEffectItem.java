package unnamed;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class MakeupEffectItem extends FreckleMakeup {

    public MakeupEffectItem(@NotNullValue MakeupConfig makeupConfig) {
        // Fixed first argument 6, with the given config passed on.
        super(6, makeupConfig);
    }
}
