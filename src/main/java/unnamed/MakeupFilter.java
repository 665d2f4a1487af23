package unnamed;

import androidx.annotation.NonNull;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class MakeupFilter extends MakeupBase {
    public final MakeupConfig config;

    public MakeupFilter(@NonNull MakeupConfig makeupConfig) {
        // Only the config varies (MakeupBase holds nothing, as in BlushConfigWrapper).
        this.config = makeupConfig;
    }

    @Override
    @NonNull
    public MakeupConfig getMakeupConfig() {
        return config;
    }
}
