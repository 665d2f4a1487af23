/*
 * Mutable holder for one slider's display-side and real-side values, filled all at once by update
 * and rendered as one text line by describe. The fields are public and the getters return them
 * unchanged. Nothing here checks ranges or links the display values to the real values.
 */
package unnamed;

import androidx.annotation.FloatRange;
import androidx.compose.runtime.internal.StabilityInferred;

/**
 * Per-slider state block: parameter id, group intensity, display mapping and range,
 * converter name, and the real value with its range and clamp.
 */
@StabilityInferred(parameters = 0)
public final class SliderParam {
    public static final int STABILITY = 0x00000008;

    public int paramId;
    /**
     * FloatRange is a lint annotation; neither update nor a direct write to this public field
     * checks that the value stays within 0..100.
     */
    @FloatRange(from = 0.0, to = 100.0)
    public float groupIntensity;
    public float displayAt;
    public float displayFrom;
    public float displayTo;
    public float displayValue;
    public float rangeMin;
    public float rangeMax;
    public float realMin;
    public float realMax;
    public float realValue;
    public float clampFrom;
    @NonNull
    public String converter = "";

    public static void prepare() {
        // no-op
    }

    @NonNull
    public final String describe() {
        // Compares with ==. clampFrom 120 with realValue 100 gives ", clamp=120.0->100.0", and
        // equal values add nothing. A NaN in either field always adds the tail.
        String clampTail = (this.clampFrom == this.realValue)
                ? ""
                : ", clamp=" + this.clampFrom + "->" + this.realValue;
        return "paramId="
                + this.paramId
                + ", groupIntensity="
                + this.groupIntensity
                + ", display="
                + this.displayFrom
                + "->"
                + this.displayTo
                + "@"
                + this.displayAt
                + "="
                + this.displayValue
                + " (range="
                + this.rangeMin
                + ".."
                + this.rangeMax
                + "), converter="
                + this.converter
                + ", real="
                + this.realValue
                + " (range="
                + this.realMin
                + ".."
                + this.realMax
                + clampTail
                + ")";
    }

    /**
     * Assigns every field with no checks. The argument order differs from the field order:
     * converter, clampFrom and realValue come before realMin and realMax, so callers must pass
     * them in that order.
     */
    public final void update(
            int paramId,
            @FloatRange(from = 0.0, to = 100.0) float groupIntensity,
            float displayAt,
            float displayFrom,
            float displayTo,
            float displayValue,
            float rangeMin,
            float rangeMax,
            @NonNull String converter,
            float clampFrom,
            float realValue,
            float realMin,
            float realMax
    ) {
        this.paramId = paramId;
        this.groupIntensity = groupIntensity;
        this.displayAt = displayAt;
        this.displayFrom = displayFrom;
        this.displayTo = displayTo;
        this.displayValue = displayValue;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.converter = converter;
        this.clampFrom = clampFrom;
        this.realValue = realValue;
        this.realMin = realMin;
        this.realMax = realMax;
    }

    // ---------- getters ----------

    @NonNull
    public final String getConverter() {
        return this.converter;
    }

    public final float getRangeMax() {
        return this.rangeMax;
    }

    public final float getRangeMin() {
        return this.rangeMin;
    }

    public final float getDisplayValue() {
        return this.displayValue;
    }

    public final float getDisplayAt() {
        return this.displayAt;
    }

    public final float getDisplayFrom() {
        return this.displayFrom;
    }

    public final float getGroupIntensity() {
        return this.groupIntensity;
    }

    public final int getParamId() {
        return this.paramId;
    }

    public final float getRealMax() {
        return this.realMax;
    }

    public final float getRealMin() {
        return this.realMin;
    }

    public final float getRealValue() {
        return this.realValue;
    }

    public final float getClampFrom() {
        return this.clampFrom;
    }

    public final float getDisplayTo() {
        return this.displayTo;
    }
}
