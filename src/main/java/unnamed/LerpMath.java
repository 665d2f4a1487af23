/*
 * Maps a position within a range to a clamped 0..1 fraction and interpolates between two values
 * with it.
 */
package unnamed;

import com.google.android.material.math.MathUtils;

import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class LerpMath {
    @NotNull
    public static final LerpMath INSTANCE = new LerpMath();

    public final float progress(float startInset, float endInset, float top) {
        float range = endInset - startInset;
        // A zero-width range gives 0. Example: range 100..300 with top 150 gives 0.25, so lerping
        // 0..40 returns 10.
        float normalized = range == 0.0F ? 0.0F : (top - startInset) / range;
        return RangesKt.coerceIn(normalized, 0.0F, 1.0F);
    }

    public final float lerpProgress(float startInset, float endInset, float top, float start, float stop) {
        return MathUtils.lerp(start, stop, this.progress(startInset, endInset, top));
    }
}
