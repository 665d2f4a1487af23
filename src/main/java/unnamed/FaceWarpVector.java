/*
 * Immutable pair of float coordinates with value-based equality and hashing, plus copy helpers
 * that replace either coordinate.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public final class FaceWarpVector {

    public final float x;

    public final float y;

    public FaceWarpVector(float x, float y) {
       this.x = x;
       this.y = y;
    }

    /**
     * Bit 1 of mask keeps the vector's own x and bit 2 keeps its own y, ignoring the passed value;
     * for example, vector (5, 7) with x=1, y=2 and mask 1 gives (5, 2). marker is not read.
     */
    public static FaceWarpVector copyOf$default(FaceWarpVector vector, float x, float y, int mask, Object marker) {
        return vector.copyOf((mask & 1) != 0 ? vector.x : x, (mask & 2) != 0 ? vector.y : y);
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    @NonNull2
    public final FaceWarpVector copyOf(float x, float y) {
       return new FaceWarpVector(x, y);
    }

    public final float getXValue() {
        return x;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FaceWarpVector)) {
            return false;
        } else {
            FaceWarpVector vector = (FaceWarpVector) other;
            // Float.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches Float.hashCode, so equal vectors always hash alike.
            if (Float.compare(this.x, vector.x) != 0) {
               return false;
            } else {
               return Float.compare(this.y, vector.y) == 0;
            }
        }
     }

    public final float getYValue() {
        return y;
    }

    @Override
    public int hashCode() {
       int result = Float.hashCode(this.x);
       return result * 31 + Float.hashCode(this.y);
    }

    @Override
    @NonNull2
    public String toString() {
        return "FaceWarpPixelVector(x=" + this.x + ", y=" + this.y + ")";
    }
}
