/*
 * Reads and writes the freckle fields of the MakeupConfig passed to the constructor, always
 * through getMakeupConfig. Each bounded setter passes its value through a clamp helper with the
 * same bounds as its @FloatRange annotation before storing it. Color, texture id, seed and the
 * enabled flag are stored as given. The config is held by reference, so any other holder of the
 * same object sees these writes. The two combined setters call the single setters in order.
 */
package unnamed;

import androidx.annotation.FloatRange;

import com.ralbenex.makeup.sdk.config.MakeupConfig;

public abstract class FreckleMakeup extends MakeupBase {

    @NonNull2
    public final MakeupConfig config;

    public FreckleMakeup(int freckleStyle, @NonNull2 MakeupConfig config) {
        this.config = config;
        // config must be assigned before this line, because getMakeupConfig returns that field;
        // the style goes through clampInt with bounds 0 and 6.
        getMakeupConfig().freckleStyle = clampInt(freckleStyle, 0, 6);
    }


    public final void setDensity(@FloatRange(from = 0.0, to = 1.0) float density) {
        // clampToUnit stands for the annotated range of 0 to 1; @FloatRange is only a lint hint
        // and does not bound values at run time.
        this.getMakeupConfig().freckleDensity = clampToUnit(density);
    }


    public final void setIntensity(@FloatRange(from = 0.0, to = 1.0) float intensity) {
        this.getMakeupConfig().freckleIntensity = clampToUnit(intensity);
    }


    public final void setColor(int color) {
        // No clamp here: any int is stored unchanged.
        this.getMakeupConfig().freckleColor = color;
    }


    public final void setRangeScale(@FloatRange(from = 0.5, to = 1.8) float rangeScale) {
        this.getMakeupConfig().freckleRangeScale = clampFloat(rangeScale, 0.5F, 1.8F);
    }


    public final void setSpacingPercent(@FloatRange(from = -0.3, to = 0.3) float spacingPercent) {
        this.getMakeupConfig().freckleSpacingPercent = clampFloat(spacingPercent, -0.3F, 0.3F);
    }


    public final void setAngleDegrees(@FloatRange(from = -45.0, to = 45.0) float angleDegrees) {
        this.getMakeupConfig().freckleAngleDegrees = clampFloat(angleDegrees, -45.0F, 45.0F);
    }


    public final void setHorizontalOffsetPercent(@FloatRange(from = -0.3, to = 0.3) float horizontalOffsetPercent) {
        this.getMakeupConfig().freckleHorizontalOffsetPercent = clampFloat(horizontalOffsetPercent, -0.3F, 0.3F);
    }


    public final void setVerticalOffsetPercent(@FloatRange(from = -0.3, to = 0.3) float verticalOffsetPercent) {
        this.getMakeupConfig().freckleVerticalOffsetPercent = clampFloat(verticalOffsetPercent, -0.3F, 0.3F);
    }


    public final void setSunburnIntensity(@FloatRange(from = 0.0, to = 8.0) float sunburnIntensity) {
        // A wider range than the other intensity, up to 8 rather than 1.
        this.getMakeupConfig().freckleSunburnIntensity = clampFloat(sunburnIntensity, 0.0F, 8.0F);
    }

    public final void setEnabled(boolean freckleEnabled) {
        this.getMakeupConfig().freckleEnabled = freckleEnabled;
    }


    public final void setTextureId(int freckleTextureId) {
        this.getMakeupConfig().freckleTextureId = freckleTextureId;
    }


    public final void setRandomSeed(long freckleRandomSeed) {
        this.getMakeupConfig().freckleRandomSeed = freckleRandomSeed;
    }

    /**
     * Every getter and setter here calls this, so a subclass override redirects all reads and
     * writes to another config.
     */
    @Override
    @NonNull2
    public MakeupConfig getMakeupConfig() {
        return this.config;
    }

    @FloatRange(from = 0.0, to = 1.0)
    public final float getDensity() {
        return this.getMakeupConfig().freckleDensity;
    }


    @FloatRange(from = 0.0, to = 1.0)
    public final float getIntensity() {
        return this.getMakeupConfig().freckleIntensity;
    }


    public final int getColor() {
        return this.getMakeupConfig().freckleColor;
    }


    @FloatRange(from = 0.5, to = 1.8)
    public final float getRangeScale() {
        return this.getMakeupConfig().freckleRangeScale;
    }


    @FloatRange(from = -0.3, to = 0.3)
    public final float getSpacingPercent() {
        return this.getMakeupConfig().freckleSpacingPercent;
    }


    @FloatRange(from = -45.0, to = 45.0)
    public final float getAngleDegrees() {
        return this.getMakeupConfig().freckleAngleDegrees;
    }


    @FloatRange(from = -0.3, to = 0.3)
    public final float getHorizontalOffsetPercent() {
        return this.getMakeupConfig().freckleHorizontalOffsetPercent;
    }


    @FloatRange(from = -0.3, to = 0.3)
    public final float getVerticalOffsetPercent() {
        return this.getMakeupConfig().freckleVerticalOffsetPercent;
    }


    @FloatRange(from = 0.0, to = 8.0)
    public final float getSunburnIntensity() {
        return this.getMakeupConfig().freckleSunburnIntensity;
    }

    public final boolean isEnabled() {
        return this.getMakeupConfig().freckleEnabled;
    }

    public final int getTextureId() {
        return this.getMakeupConfig().freckleTextureId;
    }


    public final long getRandomSeed() {
        return this.getMakeupConfig().freckleRandomSeed;
    }

    public final void setRangeSpacingAngle(@FloatRange(from = 0.5, to = 1.8) float rangeScale, @FloatRange(from = -0.3, to = 0.3) float spacingPercent, @FloatRange(from = -45.0, to = 45.0) float angleDegrees) {
        // Each value is bounded on its own; an out-of-range argument leaves the handling of the
        // others unchanged.
        this.setRangeScale(rangeScale);
        this.setSpacingPercent(spacingPercent);
        this.setAngleDegrees(angleDegrees);
    }


    public final void setOffsets(@FloatRange(from = -0.3, to = 0.3) float horizontalOffsetPercent, @FloatRange(from = -0.3, to = 0.3) float verticalOffsetPercent) {
        // Horizontal first, then vertical, each through the same ±0.3 bounds as its single setter.
        this.setHorizontalOffsetPercent(horizontalOffsetPercent);
        this.setVerticalOffsetPercent(verticalOffsetPercent);
    }
}
