package unnamed;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Range;

/**
 * Contour of an image represented by a {@link Mat}.
 */
public class Contour extends Mat {

    public Contour() {
        super();
    }

    /**
     * Creates a new {@link Contour} using the points in {@code points}.
     * <p>
     * The new {@link Contour} will be allocated to hold at least {@code points.length} points
     * (see {@link #allocate(int)}.
     *
     * @param points Points of the contour.
     */
    public Contour(Point2... points) {
        super();
        setPoints(points);
    }

    public Contour(Mat m) {
        super(m, Range.all());
        // Empty Mats pass; otherwise the data must form a vector of CHANNELS-channel DEPTH
        // elements, matching the int buffers used below.
        if (!empty() && checkVector(CHANNELS, DEPTH) < 0) {
            Preconditions3.fail("Incompatible Mat");
        }
    }

    public Contour(long addr) {
        super(addr);
        if (!empty() && checkVector(CHANNELS, DEPTH) < 0) {
            Preconditions3.fail("Incompatible Mat");
        }
    }

    /**
     * Allocates the required {@link Mat} to hold {@code n} points.
     *
     * @param n Number of desired points.
     */
    public void allocate(int n) {
        // Zero or negative n leaves the Mat as is; otherwise it is n rows by 1 column.
        if (n > 0) {
            super.create(n, 1, org.opencv.core.CvType.makeType(DEPTH, CHANNELS));
        }
    }

    /**
     * Sets the points of the {@link Contour}.
     *
     * @param points Points of the contour. {@code null} or an empty array leaves the contour unchanged.
     */
    public void setPoints(Point2... points) {
        if (points == null || points.length == 0) {
            return;
        }
        int n = points.length;

        // Allocate contour if needed
        allocate(n);

        // Fill contour
        int[] buf = new int[n * CHANNELS];
        int i = 0;
        for (Point2 p : points) {
            // Casting truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
            buf[CHANNELS * i] = p.getX();
            buf[CHANNELS * i + 1] = p.getY();
            i++;
        }
        // The buffer holds x then y per point: two points give {x0, y0, x1, y1}.
        put(0, 0, buf);
    }

    /**
     * Sets the points of the {@link Contour}.
     *
     * @param list Points represented as a {@link List} of {@link Point2}.
     */
    public void setPoints(List<Point2> list) {
        setPoints(list.toArray(new Point2[0]));
    }

    /**
     * Get the points of the {@link Contour}.
     *
     * @return Points of the contour.
     */
    public Point2[] getPoints() {
        // total() counts points, not ints; each point takes CHANNELS ints in the buffer.
        int n = (int) total();

        // Create dest array
        Point2[] points = new Point2[n];

        // Fill array
        if (n != 0) {
            int[] buf = new int[n * CHANNELS];
            get(0, 0, buf);

            for (int i = 0; i < n; i++) {
                int x = buf[CHANNELS * i];
                int y = buf[CHANNELS * i + 1];
                points[i] = new Point2(x, y);
            }
        }

        return points;
    }

    /**
     * Get the points of the {@link Contour}.
     *
     * @return Points of the contour.
     */
    public List<Point2> toList() {
        // Arrays.asList is fixed-size, so add and remove on the result throw.
        return Arrays.asList(getPoints());
    }

    public static final int CHANNELS = 2;
    public static final int DEPTH = 4;

    public static Contour wrap(long addr) {
        return new Contour(addr);
    }
}
