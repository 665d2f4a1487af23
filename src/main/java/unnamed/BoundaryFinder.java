/*
 * Finds, by bisection, a point near where a straight segment crosses the edge of an android
 * Region. Points are packed Offset longs. findBoundaryDefaults fills in whichever inside flags it
 * is asked to compute, then calls findBoundary. findBoundary splits the segment with midpoint,
 * tests each new point with containsPoint, and stops once distanceSquared reaches the threshold.
 */
package unnamed;

import android.graphics.Region;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;

import kotlin.math.MathKt;

@StabilityInferred(parameters = 1)
public final class BoundaryFinder {

    @NonNull
    public static final BoundaryFinder INSTANCE = new BoundaryFinder();
    public static final int $stable = 0;

    public BoundaryFinder() {
    }

    /**
     * Bit 16 of mask makes isAInside come from containsPoint on pointA, and bit 32 does the same
     * for isBInside. Without those bits the passed flags are used as given, and other bits have no
     * effect.
     */
    public static long findBoundaryDefaults(BoundaryFinder boundaryFinder, long pointA, long pointB, Region region, float minDistance, boolean isAInside, boolean isBInside, int mask,
                                            Object marker) {
        if ((mask & 16) != 0) {
            isAInside = boundaryFinder.containsPoint(region, pointA);
        }
        if ((mask & 32) != 0) {
            isBInside = boundaryFinder.containsPoint(region, pointB);
        }
        return boundaryFinder.findBoundary(pointA, pointB, region, minDistance, isAInside, isBInside);
    }

    // Bisects the segment between the inside and the outside point until it is no longer than
    // minDistance, then returns its outside end.
    public final long findBoundary(long pointA, long pointB, @NonNull Region region, float minDistance, boolean isAInside, boolean isBInside) {
        // With both ends inside, or both outside, there is no crossing to search for, so the
        // unspecified Offset is returned.
        if (isAInside == isBInside) {
            return Offset.Companion.getUnspecified_F1C5BW0();
        }
        long insideStart = isAInside ? pointA : pointB;
        // From here on, pointA holds the outside end, so the loop keeps inside in the region and
        // outside out of it.
        if (isAInside) {
            pointA = pointB;
        }
        float minDistanceSquared = minDistance * minDistance;
        long outside = pointA;
        long insideCopy = insideStart;
        long inside = insideCopy;
        // Squared lengths are compared so no square root is needed. Example: inside (0,0), outside
        // (8,0), minDistance 2 and a region covering x below 5. The midpoint (4,0) is inside, then
        // (6,0) is outside; the distance squared is now 4, so the loop ends and returns (6,0).
        while (distanceSquared(inside, outside) > minDistanceSquared) {
            long middle = midpoint(inside, outside);
            if (containsPoint(region, middle)) {
                inside = middle;
            } else {
                outside = middle;
            }
        }
        return outside;
    }

    public final long midpoint(
            long first,
            long second
    ) {
        // x sits in the high 32 bits and y in the low 32 bits as raw float bits, and the result is
        // packed the same way.
        float x1 = Float.intBitsToFloat((int) (first >> 32));
        float x2 = Float.intBitsToFloat((int) (second >> 32));
        float halfX = (x1 + x2) / 2f;
        float y1 = Float.intBitsToFloat((int) (first & 0xffffffffL));
        float y2 = Float.intBitsToFloat((int) (second & 0xffffffffL));
        float halfY = (y1 + y2) / 2f;
        return Offset.constructor_impl(((long) Float.floatToRawIntBits(halfX) << 32) | (Float.floatToRawIntBits(halfY) & 4294967295L));
    }

    public final boolean containsPoint(Region region, long point) {
        // An unspecified offset (NaN, NaN) is never inside
        if ((point & 0x7fffffff7fffffffL) == 9205357640488583168L) {
            return false;
        }
        // Coordinates are rounded to the nearest int before the test, so (4.6, 2.4) checks pixel
        // (5, 2) and boundaries come out pixel-accurate.
        return region.contains(MathKt.roundToInt(Float.intBitsToFloat((int) (point >> 32))),
                MathKt.roundToInt(Float.intBitsToFloat((int) (point & 0xffffffffL))));
    }

    /**
     * Returns the squared Euclidean distance, for example 25 for (0,0) and (3,4).
     */
    public final float distanceSquared(long first, long second) {
        float xDiff = Float.intBitsToFloat((int) (first >> 32)) - Float.intBitsToFloat((int) (second >> 32));
        float yDiff = Float.intBitsToFloat((int) (first & 0xffffffffL)) - Float.intBitsToFloat((int) (second & 0xffffffffL));
        return (xDiff * xDiff) + (yDiff * yDiff);
    }
}
