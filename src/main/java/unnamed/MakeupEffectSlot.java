/*
 * A FreckleMakeup fixed to slot argument 4, carrying the given config.
 */
package unnamed;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class MakeupEffectSlot extends FreckleMakeup {
    public MakeupEffectSlot(@NonNull2 MakeupConfig config) {
        super(4, config);
        config.getClass();
    }
}
