/*
 * Collects the indices of a square window around a cell of a row-major grid whose rows are stride
 * cells long, keeping only indices present in a given set.
 */
package unnamed;

import java.util.Set;

public final class KernelIndexer {

    @NonNull2
    public static final KernelIndexer INSTANCE = new KernelIndexer();

    // Fills a size x size window around (centerX, centerY) with grid indices; missing cells get -1.
    public final boolean fillNeighborIndices(@NonNull2 int[] neighborIndices, int centerX, int centerY, int size, int stride, @NonNull2 Set<Integer> activeIndices) {
        neighborIndices.getClass();
        activeIndices.getClass();
        // Size is expected to be odd; for size 3 the radius is 1 and cursor 0 maps to offset (−1,
        // −1).
        int radius = (size - 1) / 2;
        boolean active = true;
        for (int cursor = (size * size) - 1; -1 < cursor; cursor--) {
            int localX = (cursor % size) - radius;
            int localY = (cursor / size) - radius;
            int globalIndex = localX + centerX + ((centerY + localY) * stride);
            // The column check keeps the window from wrapping onto a neighboring row; rows are
            // rejected only through the set lookup.
            boolean isValid = localX + centerX >= 0 && localX + centerX < stride && activeIndices.contains(globalIndex);
            if (isValid) {
                neighborIndices[cursor] = globalIndex;
            } else {
                neighborIndices[cursor] = -1;
                active = false;
            }
        }
        // True only when every cell of the window was valid.
        return active;
    }
}
