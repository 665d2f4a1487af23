/*
 * Subclass of ObservableMatrix whose only addition is a toString that wraps the parent's text in
 * ImageFixMatrixWrapper( and ).
 */
package unnamed;

import android.graphics.Matrix;
import org.jetbrains.annotations.NotNull;

public final class ImageFixMatrix extends ObservableMatrix {
    public ImageFixMatrix(@NotNull Matrix matrix) {
        super(matrix);
    }

    @NotNull
    @Override
    public String toString() {
        return "ImageFixMatrixWrapper(" + super.toString() + ")";
    }

    public ImageFixMatrix() {
    }
}
