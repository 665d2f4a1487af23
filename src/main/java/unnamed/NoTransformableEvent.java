/*
 * Stateless singleton MatrixBuilder that applies no transform: whatever the size arguments, it
 * leaves the given matrix at identity.
 */
package unnamed;

import android.graphics.Matrix;
import org.jetbrains.annotations.Nullable;

public final class NoTransformableEvent extends MatrixBuilder {
    @NonNull2
    public static final NoTransformableEvent INSTANCE = new NoTransformableEvent();

    public NoTransformableEvent() {
        super();
    }

    @Override
    public void fillMatrix(int i, int i2, @NonNull2 Matrix matrix) {
        // Both size arguments are ignored; reset writes the identity matrix.
        matrix.reset();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // All instances count as equal, which matches the constant hashCode below.
        if (!(obj instanceof NoTransformableEvent)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1243021301;
    }

    @Override
    @NonNull2
    public String toString() {
        return "NoTransformableEvent";
    }
}
