/*
 * Exposes the lipstick gradient exponent stored on the shared makeup config, limited to the range
 * 0.35 to 4.4.
 */
package unnamed;

import androidx.annotation.NonNull;

import androidx.annotation.FloatRange;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public final class LipstickConfig extends LipstickFeature{
    public LipstickConfig(@NonNull MakeupConfig makeupConfig) {
        super(1, makeupConfig);
    }

    @FloatRange(from = 0.35, to = 4.4)
    public final float getLipstickGradientExponent() {
        return getMakeupConfig().lipstickGradientExponent;
    }

    /**
     * The value is passed through clampFloat with the same bounds as the annotation before it is
     * written to the config.
     */
    public final void setLipstickGradientExponent(@FloatRange(from = 0.35, to = 4.4) float lipstickGradientExponent) {
        getMakeupConfig().lipstickGradientExponent = clampFloat(lipstickGradientExponent, 0.35F, 4.4F);
    }
}
