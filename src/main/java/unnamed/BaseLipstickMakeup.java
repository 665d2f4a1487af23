package unnamed;

import androidx.annotation.FloatRange;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

import org.jetbrains.annotations.NotNull;

/**
 * 实现口红效果的基类
 */
public abstract class BaseLipstickMakeup extends MakeupBase {

    public BaseLipstickMakeup(
            int lipstickStyle,
            @NotNull MakeupConfig config
    ) {
        super();
        this.config = config;
        // config is assigned before getMakeupConfig() is called, because that getter returns
        // this.config. The style goes through clampInt with bounds 0 and 5. The caller's config
        // object is changed in place.
        this.getMakeupConfig().lipstickStyle = clampInt(lipstickStyle, 0, 5);
    }

    @NotNull
    public final MakeupConfig config;

    @NotNull
    @Override
    public MakeupConfig getMakeupConfig() {
        return  this.config;
    }

    public final int getLipstickColor() {
        return this.getMakeupConfig().lipstickColor;
    }

    public final boolean isLipstickEnabled() {
        return this.getMakeupConfig().lipstickEnabled;
    }

    @FloatRange(from =  0.0,to =  1.0)
    public final float getLipstickIntensity() {
        return  this.getMakeupConfig().lipstickIntensity;
    }

    public final void setLipstickColor(int value) {
        this.getMakeupConfig().lipstickColor = value;
    }

    public final void setLipstickEnabled(boolean value) {
        this.getMakeupConfig().lipstickEnabled = value;
    }

    public final void setLipstickIntensity(@FloatRange(from = 0.0,to =  1.0) float value) {
        // The value passes through clampToUnit before it is stored. The getter returns the
        // stored value unchanged.
        this.getMakeupConfig().lipstickIntensity = clampToUnit(value);
    }
}
