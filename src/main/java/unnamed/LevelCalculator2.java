/*
 * Converts between a normalized slider value and an integer level whose scale depends on whether
 * the adjust type's default intensity is zero.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.math.MathKt;

@StabilityInferred(parameters = 1)
public final class LevelCalculator2 {
    @NonNullType
    public static final LevelCalculator2 INSTANCE = new LevelCalculator2();
    public static final float NONZERO_OFFSET = 100.0f;
    public static final float NONZERO_SCALE = 200.0f;
    public static final float ZERO_SCALE = 100.0f;
    public static final int stabilityFlags = 0;

    public final boolean isZero(float defaultG) {
        return defaultG == 0.0f;
    }

    /**
     * A zero default maps 0..1 to 0..100, so 0.5 gives 50. Otherwise 0..1 maps to -100..100 with
     * 0.5 at 0, so 0.75 gives 50.
     */
    public final int computeLevel(float normalized, float defaultG) {
        return isZero(defaultG) ? MathKt.roundToInt(normalized * 100.0f) : MathKt.roundToInt((normalized * NONZERO_SCALE) - 100.0f);
    }

    public final int computeLevelForIndex(int adjustType, float normalized) {
        return computeLevel(normalized, BeautyEffectMapper.INSTANCE.defaultIntensity(adjustType));
    }

    /**
     * Snaps a value to the level grid by computing the level and mapping it back. With a non-zero
     * default, 0.503 gives level 1, and the method returns (1 + 100) / 200 = 0.505.
     */
    public final float normalizedLevel(int adjustType, float level) {
        float defaultG = BeautyEffectMapper.INSTANCE.defaultIntensity(adjustType);
        int computeLevel = computeLevel(level, defaultG);
        boolean isZero = isZero(defaultG);
        float divisor = NONZERO_SCALE;
        float valueF = (float) computeLevel;
        float offset = NONZERO_OFFSET;
        if (isZero) {
            offset = 0.0f;
            divisor = ZERO_SCALE;
        }
        return (valueF + offset) / divisor;
    }

    public final boolean isActive(int adjustType, float normalized) {
        return computeLevelForIndex(adjustType, normalized) != 0;
    }
}
