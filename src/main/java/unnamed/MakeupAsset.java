package unnamed;

import androidx.annotation.NonNull;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

/**
 * The freckle look with style 2 (FRECKLE_STYLE_SOFT), as MakeupEditor applies it; the siblings MakeupFilter (0),
 * MakeupEffect (3), MakeupEffectSlot (4), MakeupModule (5) and MakeupEffectItem (6) hold the others.
 */
public final class MakeupAsset extends FreckleMakeup {

    public MakeupAsset(@NonNull MakeupConfig makeupConfig) {
        super(2, makeupConfig);
    }
}
