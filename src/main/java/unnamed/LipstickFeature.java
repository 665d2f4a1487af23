/*
 * A makeup feature that exposes the lipstick feather scale held in its MakeupConfig. It reads the
 * value directly and writes it through clampFloat with bounds 0 and 2.
 */
package unnamed;

import androidx.annotation.FloatRange;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public abstract class LipstickFeature extends BaseLipstickMakeup {
    public LipstickFeature(int type, @NonNull2 MakeupConfig config) {
        super(type, config);
    }

    public final @FloatRange(from = 0.0, to = 2.0) float getLipstickFeatherScale() {
        return this.getMakeupConfig().lipstickFeatherScale;
    }

    public final void setLipstickFeatherScale(@FloatRange(from = 0.0, to = 2.0) float value) {
        this.getMakeupConfig().lipstickFeatherScale = this.clampFloat(value, 0.0f, 2.0f);
    }
}
