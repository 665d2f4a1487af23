package unnamed;

public final class RowNormalizer extends AudioTransform {
    // Weighted mean of the rows [offsetSrc, offsetSrc + lengthSrc); each row holds
    // dimension values followed by its weight. The result is written at row offsetDst of dst.
    @Override
    public void transform(@NonNull2 double[] src, int offsetSrc, int lengthSrc, byte dimension, double power, @NonNull2 double[] dst, int offsetDst) {
        int end = offsetSrc + lengthSrc;
        int dstStart = offsetDst * dimension;
        double d = 0.0d;
        for (int k = 0; k < dimension; k++) {
            dst[dstStart + k] = 0.0d;
        }
        while (offsetSrc < end) {
            int rowStart = (dimension + 1) * offsetSrc;
            double weight = src[rowStart + dimension];
            d += weight;
            for (int k = 0; k < dimension; k++) {
                dst[dstStart + k] += src[rowStart + k] * weight;
            }
            offsetSrc++;
        }
        // If lengthSrc is 0 or the weights sum to 0, this divides by zero and gives NaN or
        // infinity.
        for (int k = 0; k < dimension; k++) {
            dst[dstStart + k] = dst[dstStart + k] / d;
        }
    }
}
