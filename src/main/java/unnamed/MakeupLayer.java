package unnamed;

import androidx.annotation.NonNull;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

/**
 * The freckle look with style 1 (FRECKLE_STYLE_SUNKISSED), as MakeupEditor applies it; the siblings MakeupFilter (0),
 * MakeupEffect (3), MakeupEffectSlot (4), MakeupModule (5) and MakeupEffectItem (6) hold the others.
 */
public final class MakeupLayer extends FreckleMakeup {

    public MakeupLayer(@NonNull MakeupConfig makeupConfig) {
        super(1, makeupConfig);
    }
}
