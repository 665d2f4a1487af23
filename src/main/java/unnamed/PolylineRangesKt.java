/*
 * Turns a flat array of point coordinates into start/count pairs for runs of points between (0, 0)
 * separators. One pass counts the runs, and a second fills an array of exactly that size.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class PolylineRangesKt {
    /**
     * Splits (x, y) pairs into segments separated by (0, 0) pairs and returns,
     * for each segment, its start point index followed by its point count.
     */
    @NotNull
    public static final int[] toSegmentRanges(@NotNull float[] points) {
        points.getClass();
        int i = 0;
        int segments = 0;
        while (i < points.length) {
            float f = points[i];
            // The length must be even, since each step reads points[i + 1].
            if (!(f == 0.0f && points[i + 1] == 0.0f)) {
                segments++;
                int j = i + 2;
                while (true) {
                    if (j >= points.length || (points[j] == 0.0f && points[j + 1] == 0.0f)) {
                        break;
                    }
                    j += 2;
                }
                i = j;
            } else {
                i += 2;
            }
        }
        int index = 0;
        if (segments == 0) {
            // An empty array, or one made only of (0, 0) pairs, gives an empty result.
            return new int[0];
        }
        int[] ranges = new int[segments * 2];
        int count2 = 0;
        while (index < points.length) {
            float f3 = points[index];
            if (!(f3 == 0.0f && points[index + 1] == 0.0f)) {
                // This is a pair index, not a float index.
                int start = index / 2;
                int j2 = index + 2;
                while (true) {
                    if (j2 >= points.length || (points[j2] == 0.0f && points[j2 + 1] == 0.0f)) {
                        break;
                    }
                    j2 += 2;
                }
                int j3 = count2 + 1;
                ranges[count2] = start;
                count2 = j3 + 1;
                // The count is the end pair index minus the start. For example, [1,1, 2,2, 0,0,
                // 3,3] yields [0, 2, 3, 1].
                ranges[j3] = (j2 / 2) - start;
                index = j2;
            } else {
                index += 2;
            }
        }
        return ranges;
    }
}
