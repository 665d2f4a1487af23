/*
 * Reads and writes the blush fields directly on the MakeupConfig given to the constructor, so
 * every change is visible to anything else holding that same object. Getters return the stored
 * fields unchanged. The setters for intensity, range scale, spacing, angle and offsets pass the
 * value through clampToUnit or clampFloat before storing it. Enabled, color and texture id are
 * stored as given. setBlushShape and setBlushOffsets apply several of those setters in turn.
 */
package unnamed;

import androidx.annotation.FloatRange;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

/**
 * Wrapper for reading and writing the blush settings of a MakeupConfig.
 */
public final class BlushConfigWrapper extends MakeupBase {
    @NonNull2
    public final MakeupConfig config;

    public BlushConfigWrapper(@NonNull2 MakeupConfig config) {
        super();
        this.config = config;
    }

    /**
     * Every getter and setter reaches the config through this method rather than through the
     * field.
     */
    @Override
    @NonNull2
    public MakeupConfig getMakeupConfig() {
        return this.config;
    }

    @FloatRange(from = 0.5, to = 1.8)
    public final float getBlushRangeScale() {
        return getMakeupConfig().blushRangeScale;
    }

    @FloatRange(from = -0.3, to = 0.3)
    public final float getBlushSpacingPercent() {
        return getMakeupConfig().blushSpacingPercent;
    }

    @FloatRange(from = -45.0, to = 45.0)
    public final float getBlushAngleDegrees() {
        return getMakeupConfig().blushAngleDegrees;
    }

    public final boolean isBlushEnabled() {
        return getMakeupConfig().blushEnabled;
    }

    @FloatRange(from = 0.0, to = 1.0)
    public final float getBlushIntensity() {
        return getMakeupConfig().blushIntensity;
    }

    @FloatRange(from = -0.3, to = 0.3)
    public final float getBlushHorizontalOffsetPercent() {
        return getMakeupConfig().blushHorizontalOffsetPercent;
    }

    @FloatRange(from = -0.3, to = 0.3)
    public final float getBlushVerticalOffsetPercent() {
        return getMakeupConfig().blushVerticalOffsetPercent;
    }

    public final int getBlushColor() {
        return getMakeupConfig().blushColor;
    }

    public final int getBlushTextureId() {
        return getMakeupConfig().blushTextureId;
    }

    public final void setBlushIntensity(@FloatRange(from = 0.0, to = 1.0) float value) {
        getMakeupConfig().blushIntensity = clampToUnit(value);
    }

    public final void setBlushRangeScale(@FloatRange(from = 0.5, to = 1.8) float value) {
        // The bounds 0.5 and 1.8 passed to clampFloat repeat the @FloatRange annotation, which is
        // only a lint hint at call sites. Keep the annotation and these bounds in step if the
        // range changes.
        getMakeupConfig().blushRangeScale = clampFloat(value, 0.5f, 1.8f);
    }

    public final void setBlushSpacingPercent(@FloatRange(from = -0.3, to = 0.3) float value) {
        getMakeupConfig().blushSpacingPercent = clampFloat(value, -0.3f, 0.3f);
    }

    public final void setBlushAngleDegrees(@FloatRange(from = -45.0, to = 45.0) float value) {
        getMakeupConfig().blushAngleDegrees = clampFloat(value, -45.0f, 45.0f);
    }

    public final void setBlushEnabled(boolean value) {
        // Booleans, colors and texture ids are written with no bounds check.
        getMakeupConfig().blushEnabled = value;
    }

    public final void setBlushColor(int value) {
        getMakeupConfig().blushColor = value;
    }

    public final void setBlushTextureId(int value) {
        getMakeupConfig().blushTextureId = value;
    }

    public final void setBlushShape(
            @FloatRange(from = 0.5, to = 1.8) float rangeScale,
            @FloatRange(from = -0.3, to = 0.3) float spacingPercent,
            @FloatRange(from = -45.0, to = 45.0) float angleDegrees) {

        // Applied one setter at a time, in the order range, spacing, angle, so each value is
        // bounded by its own setter.
        setBlushRangeScale(rangeScale);
        setBlushSpacingPercent(spacingPercent);
        setBlushAngleDegrees(angleDegrees);
    }

    public final void setBlushHorizontalOffsetPercent(@FloatRange(from = -0.3, to = 0.3) float value) {
        getMakeupConfig().blushHorizontalOffsetPercent = clampFloat(value, -0.3f, 0.3f);
    }

    public final void setBlushVerticalOffsetPercent(@FloatRange(from = -0.3, to = 0.3) float value) {
        getMakeupConfig().blushVerticalOffsetPercent = clampFloat(value, -0.3f, 0.3f);
    }

    public final void setBlushOffsets(
            @FloatRange(from = -0.3, to = 0.3) float x,
            @FloatRange(from = -0.3, to = 0.3) float y) {
        // Horizontal first, then vertical, each through its own setter with bounds of -0.3 and
        // 0.3.
        setBlushHorizontalOffsetPercent(x);
        setBlushVerticalOffsetPercent(y);
    }
}
