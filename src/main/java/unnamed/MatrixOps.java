/*
 * Multiplies two OpenCV matrices with matMul, the matrix product rather than an element-wise one,
 * and returns the resulting Mat.
 */
package unnamed;

import org.opencv.core.Mat;

public final class MatrixOps {
    @NonNull2
    public static final Mat multiply(@NonNull2 Mat mat, @NonNull2 Mat mat2) {
        mat.getClass();
        mat2.getClass();
        Mat result = mat.matMul(mat2);
        result.getClass();
        return result;
    }
}
