/*
 * An immutable scale, rotation and offset, written by hand in the shape of a Kotlin data class,
 * with getters, componentN accessors, a copy with a default-argument helper, and field-wise
 * equals, hashCode and toString. fillMatrix turns the four values into an Android Matrix centered
 * on the canvas.
 */
package unnamed;

import android.graphics.Matrix;
import org.jetbrains.annotations.Nullable;

public final class TransformEvent extends MatrixBuilder {
    public final float scale;
    public final float rotation;
    public final float offsetX;
    public final float offsetY;

    public TransformEvent(float scale, float rotation, float offsetX, float offsetY) {
        super();
        this.scale = scale;
        this.rotation = rotation;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final float getScale() {
        return this.scale;
    }

    public final float getRotation() {
        return this.rotation;
    }

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }

    /**
     * component1 to component4 return the fields in constructor order, which Kotlin destructuring
     * relies on.
     */
    public final float component1() {
        return this.scale;
    }

    public final float component2() {
        return this.rotation;
    }

    public final float component3() {
        return this.offsetX;
    }

    public final float component4() {
        return this.offsetY;
    }

    @Override
    public void fillMatrix(int canvasWidth, int canvasHeight, @NonNull2 Matrix targetMatrix) {
        // Order matters: setScale resets the matrix, then the rotation and the translation are
        // post-concatenated, so the offset is applied last and is neither scaled nor rotated.
        // Example: on a 200x100 canvas with scale 2, rotation 90 and offset (10, 0), the pivot
        // (100, 50) stays in place through the scale and the rotation, then moves to (110, 50).
        targetMatrix.setScale(this.scale, this.scale, canvasWidth / 2.0F, canvasHeight / 2.0F);
        targetMatrix.postRotate(this.rotation, canvasWidth / 2.0F, canvasHeight / 2.0F);
        targetMatrix.postTranslate(this.offsetX, this.offsetY);
    }

    @NonNull2
    public final TransformEvent copy(float scale, float rotation, float offsetX, float offsetY) {
        return new TransformEvent(scale, rotation, offsetX, offsetY);
    }

    // Each set bit in mask keeps the source event's value for that argument.
    public static TransformEvent copy$default(TransformEvent source, float scale, float rotation, float offsetX, float offsetY, int mask, Object marker) {
        // The marker argument is never read. Example: mask 5 sets bits 1 and 4, so scale and
        // offsetX come from the source, while rotation and offsetY come from the arguments.
        float newScale = scale;
        if ((mask & 1) != 0) {
            newScale = source.scale;
        }

        float newRotation = rotation;
        if ((mask & 2) != 0) {
            newRotation = source.rotation;
        }

        float newOffsetX = offsetX;
        if ((mask & 4) != 0) {
            newOffsetX = source.offsetX;
        }

        float newOffsetY = offsetY;
        if ((mask & 8) != 0) {
            newOffsetY = source.offsetY;
        }

        return source.copy(newScale, newRotation, newOffsetX, newOffsetY);
    }

    @Override
    @NonNull2
    public String toString() {
        return "StateTransformableEvent(scale=" + this.scale + ", rotation=" + this.rotation + ", offsetX=" + this.offsetX + ", offsetY=" + this.offsetY + ")";
    }

    @Override
    public int hashCode() {
        // Folds the four field hashes in field order with the 31 multiplier; Float.hashCode works
        // on the float's bits, like the comparisons in equals.
        return (((Float.hashCode(this.scale) * 31 + Float.hashCode(this.rotation)) * 31 + Float.hashCode(this.offsetX)) * 31 + Float.hashCode(this.offsetY))
                ;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TransformEvent)) {
            return false;
        } else {
            TransformEvent event = (TransformEvent)other;
            // Float.compare rather than ==, so NaN fields count as equal and 0.0 differs from
            // -0.0, in step with hashCode.
            if (Float.compare(this.scale, event.scale) != 0) {
                return false;
            } else if (Float.compare(this.rotation, event.rotation) != 0) {
                return false;
            } else if (Float.compare(this.offsetX, event.offsetX) != 0) {
                return false;
            } else {
                return Float.compare(this.offsetY, event.offsetY) == 0;
            }
        }
    }
}
