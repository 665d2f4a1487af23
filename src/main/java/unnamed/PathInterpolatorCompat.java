package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * Interpolator that can traverse a Bézier path.
 */
public class PathInterpolatorCompat implements Interpolator {
    public static final float STEP = 0.002f;
    public final float[] xs;
    public final float[] ys;

    /**
     * Create an Interpolator for a quadratic Bézier curve. The end points
     * <code>(0,&nbsp;0)</code> and <code>(1,&nbsp;1)</code> are assumed.
     *
     * @param controlX The x coordinate of the Bézier control point.
     * @param controlY The y coordinate of the Bézier control point.
     */
    public PathInterpolatorCompat(float controlX, float controlY) {
        this(quadPath(controlX, controlY));
    }

    /**
     * Create an Interpolator for a cubic Bézier curve. The end points
     * <code>(0,&nbsp;0)</code> and <code>(1,&nbsp;1)</code> are assumed.
     *
     * @param controlX1 The x coordinate of the first control point.
     * @param controlY1 The y coordinate of the first control point.
     * @param controlX2 The x coordinate of the second control point.
     * @param controlY2 The y coordinate of the second control point.
     */
    public PathInterpolatorCompat(float controlX1, float controlY1, float controlX2, float controlY2) {
        this(cubicPath(controlX1, controlY1, controlX2, controlY2));
    }

    /**
     * Create an Interpolator for a two-dimensional Path.
     *
     * @param path The Path to use for the interpolation
     */
    public PathInterpolatorCompat(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false /* not closed */);

        float pathLength = pathMeasure.getLength();
        int numPoints = (int) (pathLength / STEP) + 1;

        xs = new float[numPoints];
        ys = new float[numPoints];

        float distance = 0;
        float[] position = new float[2];
        for (int i = 0; i < numPoints; ++i) {
            distance = (i * pathLength) / (numPoints - 1);
            pathMeasure.getPosTan(distance, position, null /* no tangent */);

            xs[i] = position[0];
            ys[i] = position[1];
        }
    }

    @Override
    public float getInterpolation(float t) {
        if (t <= 0) {
            return 0;
        } else if (t >= 1) {
            return 1;
        }

        // Do a binary search for the correct x to interpolate between.
        int startIndex = 0;
        int endIndex = xs.length - 1;

        while (endIndex - startIndex > 1) {
            int midIndex = (startIndex + endIndex) / 2;
            if (t < xs[midIndex]) {
                endIndex = midIndex;
            } else {
                startIndex = midIndex;
            }
        }

        float xRange = xs[endIndex] - xs[startIndex];
        if (xRange == 0) {
            return ys[startIndex];
        }

        float tInRange = t - xs[startIndex];
        float fraction = tInRange / xRange;

        float startY = ys[startIndex];
        float endY = ys[endIndex];
        return startY + (fraction * (endY - startY));
    }

    public static Path cubicPath(float controlX1, float controlY1, float controlX2, float controlY2) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(controlX1, controlY1, controlX2, controlY2, 1f, 1f);
        return path;
    }

    public static Path quadPath(float controlX, float controlY) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.quadTo(controlX, controlY, 1f, 1f);
        return path;
    }
}
