/*
 * An OpenCV Mat limited to 3-channel elements of depth 4 (32-bit signed int) that converts to and
 * from Point3 arrays. The wrapping constructors accept an empty Mat or one that checkVector
 * accepts with 3 channels at that depth, and fail otherwise. setPoints and toPointArray move data
 * through an int buffer laid out as x, y, z for each element.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point3;
import org.opencv.core.Range;

public class Point3Mat extends Mat {
    public static final int CHANNELS = 3;
    public static final int DEPTH = 4;

    public Point3Mat() {
    }

    public Point3Mat(long addr) {
        super(addr);
        if (!empty() && checkVector(3, 4) < 0) {
            Preconditions3.fail("Incompatible Mat");
            throw null;
        }
    }

    public static Point3Mat wrapNative(long nativeMatAddress) {
        return new Point3Mat(nativeMatAddress);
    }

    public Point3Mat(Mat m) {
        // Range.all() makes a header that shares m's data, so writes through either one are seen
        // by both.
        super(m, Range.all());
        if (!empty() && checkVector(3, 4) < 0) {
            Preconditions3.fail("Incompatible Mat");
            throw null;
        }
    }

    public Point3Mat(Point3... points) {
        setPoints(points);
    }

    public void allocate(int n) {
        if (n > 0) {
            super.create(n, 1, org.opencv.core.CvType.makeType(4, 3));
        }
    }

    /**
     * Coordinates are cast to int, truncating toward zero (1.9 becomes 1, -1.9 becomes -1); null
     * or empty input leaves the Mat unchanged.
     */
    public void setPoints(Point3... points) {
        if (points != null && points.length != 0) {
            int size = points.length;
            allocate(size);
            int[] data = new int[size * 3];
            int i = 0;
            while (i < size) {
                Point3 ptc3 = points[i];
                int i3 = i * 3;
                data[i3 + 0] = (int) ptc3.x;
                data[i3 + 1] = (int) ptc3.y;
                data[i3 + 2] = (int) ptc3.z;
                i++;
            }
            put(0, 0, data);
        }
    }

    public void setPointList(List<Point3> points) {
        setPoints(points.toArray(new Point3[0]));
    }

    public Point3[] toPointArray() {
        int n = (int) total();
        Point3[] points = new Point3[n];
        if (n == 0) {
            return points;
        }
        int[] data = new int[n * 3];
        get(0, 0, data);
        for (int i = 0; i < n; i++) {
            int i3 = i * 3;
            points[i] = new Point3(data[i3 + 0], data[i3 + 1], data[i3 + 2]);
        }
        return points;
    }

    public List<Point3> toPointList() {
        return Arrays.asList(toPointArray());
    }
}
