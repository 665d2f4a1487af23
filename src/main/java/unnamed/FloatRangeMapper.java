/*
 * Maps values linearly between a caller-supplied interval and the fixed interval from start to
 * end, and back again.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class FloatRangeMapper implements ValueMapper {
    public static final int stable = 0;
    public final float start;
    public final float end;

    public FloatRangeMapper(float start, float end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public float map(float value, float currentStart, float currentEnd) {
        // With start 0, end 10 and a current range of 0 to 2, value 1 gives 0 + 1 / 2 * 10 = 5; an
        // empty current range divides by zero and yields Infinity or NaN.
        float range = currentEnd - currentStart;
        return this.start + (value - currentStart) / range * (this.end - this.start);
    }

    @Override
    public float unmap(float value, float targetStart, float targetEnd) {
        // Inverse of map: value 5 with a target of 0 to 2 gives 0 + 5 / 10 * 2 = 1; start equal to
        // end divides by zero.
        return targetStart + (value - this.start) / (this.end - this.start) * (targetEnd - targetStart);
    }

    public final float getEnd() {
        return this.end;
    }

    public final float getStart() {
        return this.start;
    }
}
