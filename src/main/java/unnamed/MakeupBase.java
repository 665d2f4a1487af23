/*
 * Abstract base that takes its MakeupConfig from subclasses and offers clamp helpers built on
 * Kotlin's coerceIn, which returns the nearer bound when the value lies outside.
 */
package unnamed;

import androidx.compose.runtime.Immutable;
import com.ralbenex.makeup.sdk.config.MakeupConfig;

import kotlin.ranges.RangesKt;

@Immutable
public abstract class MakeupBase {

    @NonNull2
    public abstract MakeupConfig getMakeupConfig();

    /**
     * For example, 1.4 becomes 1.0 and -0.2 becomes 0.0.
     */
    public final float clampToUnit(float value) {
        return RangesKt.coerceIn(value, 0.0F, 1.0F);
    }

    public final int clampInt(int value, int minimumValue, int maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public final float clampFloat(float value, float minimumValue, float maximumValue) {
        return RangesKt.coerceIn(value, minimumValue, maximumValue);
    }
}
