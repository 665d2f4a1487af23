package unnamed;

import androidx.annotation.NonNull;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class MakeupFilter extends MakeupBase {

    public MakeupFilter(@NonNull MakeupConfig makeupConfig) {
        // Only the config varies. The leading 0 is fixed for this subclass.
        super(0, makeupConfig);
    }

}
