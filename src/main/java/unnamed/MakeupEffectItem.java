package unnamed;

import com.ralbenex.makeup.sdk.config.MakeupConfig;
import org.jetbrains.annotations.NotNull;

/**
 * A freckle makeup variant that passes the fixed value 6 and its configuration to the parent
 * constructor.
 */
public final class MakeupEffectItem extends FreckleMakeup {

    public MakeupEffectItem(@NotNull MakeupConfig makeupConfig) {
        super(6, makeupConfig);
    }
}
