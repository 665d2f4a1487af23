package unnamed;

import androidx.annotation.NonNull;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class MakeupFilter extends FreckleMakeup {

    public MakeupFilter(@NonNull MakeupConfig makeupConfig) {
        // Only the config varies. The leading 0 is the freckle style (FRECKLE_STYLE_NATURAL).
        super(0, makeupConfig);
    }

}
