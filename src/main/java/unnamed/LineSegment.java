/*
 * Models a 2D segment by its endpoints, a cached direction vector and a component-wise bounding
 * box, and tests it for crossings with another segment or with a rectangle's edges. intersectRect
 * builds the four edges and reuses intersect, which solves both segments' parametric equations for
 * their parameters. setCoordinates rewrites every cached point in place, so the final fields stay
 * consistent with each other.
 */
package unnamed;

import androidx.annotation.NonNull;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.ranges.RangesKt;

@StabilityInferred(parameters = 0)
public final class LineSegment {
    @NonNull
    public final PointF startPoint;
    @NonNull
    public final PointF endPoint;
    @NonNull
    public final PointF direction;
    @NonNull
    public final PointF min;
    @NonNull
    public final PointF max;

    public LineSegment() {
        this(0.0F, 0.0F, 0.0F, 0.0F);
    }

    public LineSegment(@NonNull PointF startPoint, @NonNull PointF endPoint) {
        this(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    public boolean intersect(@NonNull LineSegment another, @NonNull PointF intersection) {
        // Negated 2D cross product of the two directions; zero means parallel or zero-length, and
        // is reported as no hit even when collinear segments overlap.
        double denominator = -(double) direction.x * another.direction.y + direction.y * another.direction.x;
        if (denominator == 0.0) return false;

        PointF startDiff = subtract(another.startPoint, startPoint);
        double numeratorT = -startDiff.x * another.direction.y + startDiff.y * another.direction.x;
        double numeratorU = direction.x * startDiff.y - direction.y * startDiff.x;

        // Example: (0,0)-(2,2) against (0,2)-(2,0) gives denominator 8 and both numerators 4, so t
        // = u = 0.5 and the hit is (1,1).
        double t = numeratorT / denominator;
        double u = numeratorU / denominator;

        // Both parameters must lie in [0,1], so touching at either endpoint counts; on failure the
        // out point is left untouched.
        if (t < 0 || t > 1 || u < 0 || u > 1) return false;

        intersection.set(add(startPoint, scale(direction, t)));
        return true;
    }

    public boolean intersectRect(@NonNull RectF rect, @NonNull PointF ret) {
        // Edges are tried left, top, right, bottom and the first hit wins, which need not be the
        // one nearest the start point.
        LineSegment[] edges = {
                new LineSegment(rect.left, rect.bottom, rect.left, rect.top),   // left edge
                new LineSegment(rect.left, rect.top, rect.right, rect.top),      // top edge
                new LineSegment(rect.right, rect.top, rect.right, rect.bottom),  // right edge
                new LineSegment(rect.right, rect.bottom, rect.left, rect.bottom) // bottom edge
        };

        for (LineSegment edge : edges) {
            if (intersect(edge, ret)) return true;
        }
        return false;
    }

    public PointF subtract(PointF a, PointF b) {
        return new PointF(a.x - b.x, a.y - b.y);
    }

    public PointF scale(PointF vec, double factor) {
        return new PointF((float) (vec.x * factor), (float) (vec.y * factor));
    }

    public PointF add(PointF a, PointF b) {
        return new PointF(a.x + b.x, a.y + b.y);
    }

    public void setPoints(@NonNull PointF startPoint, @NonNull PointF endPoint) {
        setCoordinates(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    /**
     * Mutates the existing PointF objects rather than replacing them, so code holding these fields
     * sees the new values.
     */
    public void setCoordinates(float startX, float startY, float endX, float endY) {
        startPoint.set(startX, startY);
        endPoint.set(endX, endY);
        direction.set(endX - startX, endY - startY);
        min.set(RangesKt.coerceAtMost(startX, endX), RangesKt.coerceAtMost(startY, endY));
        max.set(RangesKt.coerceAtLeast(startX, endX), RangesKt.coerceAtLeast(startY, endY));
    }

    /**
     * Uses only its arguments, not this segment.
     */
    public boolean containsPoint(RectF rect, PointF point) {
        return rect.contains(point.x, point.y);
    }

    public LineSegment(float startX, float startY, float endX, float endY) {
        this.startPoint = new PointF(startX, startY);
        this.endPoint = new PointF(endX, endY);
        this.direction = new PointF(endX - startX, endY - startY);
        this.min = new PointF(RangesKt.coerceAtMost(startX, endX), RangesKt.coerceAtMost(startY, endY));
        this.max = new PointF(RangesKt.coerceAtLeast(startX, endX), RangesKt.coerceAtLeast(startY, endY));
    }

    @Override
    @NonNull
    public String toString() {
        return "LineSegment(startPoint=" + startPoint + ", endPoint=" + endPoint + ", direction=" + direction
                + ", min=" + min + ", max=" + max + ")";
    }


    public static final int STABILITY = 8;
}
