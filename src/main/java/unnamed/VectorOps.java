/*
 * Arithmetic on 2D values: a dot product, scaling, and component-wise sums and differences that
 * mix Point2 and Offset2. Each method builds a new Offset2 from its arguments' getters.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class VectorOps {
    /**
     * Sum of the component products: (1,2)·(3,4) = 1×3 + 2×4 = 11.
     */
    public static final double dotProduct(@NotNull Offset2 vector, @NotNull Offset2 S2) {
        return (vector.getX() * S2.getX()) + (vector.getY() * S2.getY());
    }

    /**
     * Same result as scaleByRight; only the argument order differs, for example 2 × (1,3) = (2,6).
     */
    @NotNull
    public static final Offset2 scaleByLeft(double t, @NotNull Offset2 vector) {
        return new Offset2(vector.getX() * t, vector.getY() * t);
    }

    @NotNull
    public static final Offset2 scaleByRight(@NotNull Offset2 vector, double t) {
        return new Offset2(vector.getX() * t, vector.getY() * t);
    }

    /**
     * Results are Offset2 even when a Point2 is involved: (5,5) minus (1,2) gives Offset2 (4,3).
     */
    @NotNull
    public static final Offset2 pointMinusVector(@NotNull Point2 point, @NotNull Offset2 B) {
        return new Offset2(point.getX() - B.getX(), point.getY() - B.getY());
    }

    @NotNull
    public static final Offset2 vectorMinusPoint(@NotNull Offset2 vector, @NotNull Point2 B) {
        return new Offset2(vector.getX() - B.getX(), vector.getY() - B.getY());
    }

    @NotNull
    public static final Offset2 vectorSubtract(@NotNull Offset2 vector, @NotNull Offset2 B) {
        return new Offset2(vector.getX() - B.getX(), vector.getY() - B.getY());
    }

    @NotNull
    public static final Offset2 pointPlusVector(@NotNull Point2 point, @NotNull Offset2 B) {
        return new Offset2(point.getX() + B.getX(), point.getY() + B.getY());
    }

    @NotNull
    public static final Offset2 vectorPlusPoint(@NotNull Offset2 vector, @NotNull Point2 B) {
        return new Offset2(vector.getX() + B.getX(), vector.getY() + B.getY());
    }

    @NotNull
    public static final Offset2 vectorAdd(@NotNull Offset2 vector, @NotNull Offset2 B) {
        return new Offset2(vector.getX() + B.getX(), vector.getY() + B.getY());
    }
}
