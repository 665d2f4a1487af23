/*
 * Maps values on a -100 to 100 scale so that input 0 lands on presetValue. mapSecondary goes from
 * input to output and mapPrimary goes back. Each one picks a pair of ranges for the value, either
 * the main band or a left or right side band, and interpolates linearly within it. All ranges are
 * fixed in the constructor from presetValue.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class TwoWayPresetInterpolator implements FloatMapper {
    public static final int stabilityFlags = 0;
    public final float presetValue;
    @NotNull
    public final Pair<Float, Float> outputRange;
    @NotNull
    public final Pair<Float, Float> inputRange;
    @NotNull
    public final Pair<Float, Float> leftInputRange;
    @NotNull
    public final Pair<Float, Float> leftOutputRange;
    @NotNull
    public final Pair<Float, Float> rightInputRange;
    @NotNull
    public final Pair<Float, Float> rightOutputRange;
    @NotNull
    public final Pair<Pair<Float, Float>, Pair<Float, Float>> leftRange;
    @NotNull
    public final Pair<Pair<Float, Float>, Pair<Float, Float>> rightRange;
    @NotNull
    public final Pair<Pair<Float, Float>, Pair<Float, Float>> range;

    public TwoWayPresetInterpolator(float presetValue) {
        this.presetValue = presetValue;
        // For presetValue 20, outputRange is -80..100 and inputRange is -100..80, the same band
        // shifted back by 20. The left band -100..-100 collapses to a point, and the right band
        // 80..100 maps to -80..-100. For -20 the side bands swap: left input -100..-80 maps to
        // output 100..80, and right input 100..100 collapses.
        this.outputRange = TuplesKt.to(Float.valueOf(RangesKt.coerceAtLeast(presetValue - 100.0f, -100.0f)), Float.valueOf(RangesKt.coerceAtMost(presetValue + 100.0f, 100.0f)));
        this.inputRange = TuplesKt.to(Float.valueOf(lowerValue(this.outputRange) - presetValue), Float.valueOf(upperValue(this.outputRange) - presetValue));
        this.leftInputRange = TuplesKt.to(Float.valueOf(-100.0f), Float.valueOf(lowerValue(this.inputRange)));
        this.leftOutputRange = TuplesKt.to(Float.valueOf(100.0f), Float.valueOf(-lowerValue(this.inputRange)));
        this.rightInputRange = TuplesKt.to(Float.valueOf(upperValue(this.inputRange)), Float.valueOf(100.0f));
        this.rightOutputRange = TuplesKt.to(Float.valueOf(-upperValue(this.inputRange)), Float.valueOf(-100.0f));
        this.leftRange = TuplesKt.to(this.leftInputRange, this.leftOutputRange);
        this.rightRange = TuplesKt.to(this.rightInputRange, this.rightOutputRange);
        this.range = TuplesKt.to(this.inputRange, this.outputRange);
    }

    @Override
    public float mapPrimary(float value) {
        // This is the reverse direction: the range pair is chosen by output bands and
        // interpolation runs from output to input, so with presetValue 20 the value 20 comes back
        // as 0.
        Pair<Pair<Float, Float>, Pair<Float, Float>> range = selectRightRange(value);
        Pair<Float, Float> source = range.getSecond();
        Pair<Float, Float> target = range.getFirst();
        float interpolate = interpolate(source, target, value);
        Logger3.print("------", Float.valueOf(value), Float.valueOf(interpolate), Float.valueOf(this.presetValue), source, target);
        return interpolate;
    }

    @Override
    public float mapSecondary(float value) {
        // With presetValue 20, input 0 lies in -100..80 and maps to 20, while 90 falls in the
        // right band and maps to -90. With -20, input -90 maps to 90.
        Pair<Pair<Float, Float>, Pair<Float, Float>> range = selectLeftRange(value);
        Pair<Float, Float> source = range.getFirst();
        Pair<Float, Float> target = range.getSecond();
        float interpolate = interpolate(source, target, value);
        Logger3.print("------", Float.valueOf(value), Float.valueOf(interpolate), Float.valueOf(this.presetValue), source, target);
        return interpolate;
    }

    public final boolean isInRange(Pair<Float, Float> pair, float value) {
        // Accepts bounds in either order, so descending side bands match too; equal bounds match
        // only that exact value.
        if (lowerValue(pair) < upperValue(pair)) {
            if (lowerValue(pair) <= value && value <= upperValue(pair)) {
                return true;
            }
            return false;
        } else if (upperValue(pair) < lowerValue(pair)) {
            if (upperValue(pair) <= value && value <= lowerValue(pair)) {
                return true;
            }
            return false;
        } else if (value == lowerValue(pair)) {
            return true;
        } else {
            return false;
        }
    }

    // Linearly maps value from the source range onto the target range.
    public final float interpolate(Pair<Float, Float> source, Pair<Float, Float> target, float value) {
        // For example, mapping 0 from -100..80 onto -80..100 gives 100 * 180 / 180 - 80 = 20.
        return (value - lowerValue(source)) * (upperValue(target) - lowerValue(target)) / (upperValue(source) - lowerValue(source)) + lowerValue(target);
    }

    public final Pair<Pair<Float, Float>, Pair<Float, Float>> selectLeftRange(float value) {
        // The main band is tested first, so a value on a shared edge, such as 80 for presetValue
        // 20, uses the main band rather than the right band.
        return isInRange(this.inputRange, value) ? this.range : isInRange(this.leftInputRange, value) ? this.leftRange : this.rightRange;
    }

    public final Pair<Pair<Float, Float>, Pair<Float, Float>> selectRightRange(float value) {
        return isInRange(this.outputRange, value) ? this.range : isInRange(this.leftOutputRange, value) ? this.leftRange : this.rightRange;
    }

    public final float upperValue(Pair<Float, Float> pair) {
        return pair.getSecond().floatValue();
    }

    public final float lowerValue(Pair<Float, Float> pair) {
        return pair.getFirst().floatValue();
    }

    @Override
    @NotNull
    public String toString() {
        return "TwoWayPresetProgressInterpolator(presetValues=" + this.presetValue + ", outputRange=" + this.outputRange + ", inputRange=" + this.inputRange + ", leftInputRange=" + this.leftInputRange + ", leftOutputRange=" + this.leftOutputRange + ", rightInputRange=" + this.rightInputRange + ", rightOutputRange=" + this.rightOutputRange + ", leftRange=" + this.leftRange + ", rightRange=" + this.rightRange + ", range=" + this.range + ')';
    }
}
