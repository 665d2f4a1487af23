/*
 * Turns lip contours into three per-pixel textures of the given size, plus a set of contour
 * metrics. If every point lies inside [0, 1], the points are first scaled to pixels, and then each
 * pixel centre is tested against the upper and lower lip polygons. A first pass records, for each
 * lip, the largest distance from an inside pixel to that lip's closed outline and to the shared
 * open inner line. A second pass recomputes those distances and divides them by the maxima, so the
 * two passes must run in this order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

/**
 * 轮廓覆盖与距离纹理计算器
 */
public final class ContourMetricsCalculator {

    /**
     * Shared instance; the class has no other fields, so calls share no state.
     */
    @NotNull
    public static final ContourMetricsCalculator instance = new ContourMetricsCalculator();

    /**
     * 计算纹理覆盖图。
     *
     * @param lipGeometry 输入的唇部轮廓点
     * @param width       输出纹理宽度
     * @param height      输出纹理高度
     * @return 包含覆盖率、内外距离三张纹理及轮廓指标的结果对象
     */
    @NotNull
    public final FaceMesh computeCoverageMaps(
            @NotNull LipGeometry lipGeometry,
            int width,
            int height
    ) {
        // Both sizes must be positive because they size the pixel arrays and later divide every
        // metric.
        if (width <= 0) {
            Preconditions3.fail("width must be > 0");
            return null;
        }
        if (height <= 0) {
            Preconditions3.fail("height must be > 0");
            return null;
        }

        // All later geometry uses the possibly rescaled copy, so contour points and pixel centres
        // are in the same pixel units.
        LipGeometry scaledLipGeometry = scaleIfNormalized(lipGeometry, width, height);

        int pixelCount = width * height;
        float[] outerDistanceData = new float[pixelCount];
        float[] innerDistanceData = new float[pixelCount];
        float[] coverageData = new float[pixelCount];

        // The inside flags from the first pass let the second pass skip the polygon tests.
        boolean[] isInsideUpper = new boolean[pixelCount];
        boolean[] isInsideLower = new boolean[pixelCount];

        // The maxima start at 1.0, so the later divisions never see zero, even when a lip covers
        // no pixel or its deepest pixel is under 1 px from the edge.
        float maxInnerDistanceUpper = 1.0f;
        float maxInnerDistanceLower = 1.0f;
        float maxOuterDistanceUpper = 1.0f;
        float maxOuterDistanceLower = 1.0f;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are sampled at their centres, so pixel (0, 0) is tested at (0.5, 0.5).
                ContourPoints point = new ContourPoints(x + 0.5f, y + 0.5f);

                boolean inUpper = isInsidePolygon(scaledLipGeometry.getUpperLipPoints(), point);
                boolean inLower = isInsidePolygon(scaledLipGeometry.getLowerLipPoints(), point);

                // Row-major index: with width 4, pixel x = 1, y = 2 lands at 9.
                int index = y * width + x;
                isInsideUpper[index] = inUpper;
                isInsideLower[index] = inLower;

                // Coverage is hard-edged: 1.0 inside either lip and 0.0 elsewhere, with no partial
                // values at the border.
                coverageData[index] = (inUpper || inLower) ? 1.0f : 0.0f;

                if (inUpper) {
                    float distOuter = minDistanceToContour(
                            scaledLipGeometry.getUpperLipPoints(),
                            point
                    );
                    maxOuterDistanceUpper = Math.max(maxOuterDistanceUpper, distOuter);

                    // The inner line is treated as an open polyline shared by both lips, so its
                    // two ends are not joined.
                    float distInner = minDistanceToOpenContour(
                            scaledLipGeometry.getInnerLinePoints(),
                            point
                    );
                    maxInnerDistanceUpper = Math.max(maxInnerDistanceUpper, distInner);
                }

                if (inLower) {
                    float distOuter = minDistanceToContour(
                            scaledLipGeometry.getLowerLipPoints(),
                            point
                    );
                    maxOuterDistanceLower = Math.max(maxOuterDistanceLower, distOuter);

                    float distInner = minDistanceToOpenContour(
                            scaledLipGeometry.getInnerLinePoints(),
                            point
                    );
                    maxInnerDistanceLower = Math.max(maxInnerDistanceLower, distInner);
                }
            }
        }

        // This pass needs the final maxima, so it cannot be merged into the first one; distances
        // are recomputed rather than stored per pixel.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                ContourPoints point = new ContourPoints(x + 0.5f, y + 0.5f);
                int index = y * width + x;

                // The upper lip wins where the polygons overlap; pixels outside both keep 0.0 in
                // both distance arrays.
                if (isInsideUpper[index]) {
                    float distOuter = minDistanceToContour(
                            scaledLipGeometry.getUpperLipPoints(),
                            point
                    );
                    // Rises from 0 on the outline to 1 at the deepest pixel: a distance of 3 with
                    // a maximum of 6 gives 0.5.
                    outerDistanceData[index] = RangesKt.coerceIn(distOuter / maxOuterDistanceUpper, 0.0F, 1.0F);

                    float distInner = minDistanceToOpenContour(
                            scaledLipGeometry.getInnerLinePoints(),
                            point
                    );
                    // Inverted so the inner line is 1 and the farthest pixel is 0: a distance of 2
                    // with a maximum of 8 gives 0.75.
                    innerDistanceData[index] = RangesKt.coerceIn(1.0F - (distInner / maxInnerDistanceUpper), 0.0F, 1.0F);
                } else if (isInsideLower[index]) {
                    float distOuter = minDistanceToContour(
                            scaledLipGeometry.getLowerLipPoints(),
                            point
                    );
                    outerDistanceData[index] = RangesKt.coerceIn(distOuter / maxOuterDistanceLower, 0.0F, 1.0F);

                    float distInner = minDistanceToOpenContour(
                            scaledLipGeometry.getInnerLinePoints(),
                            point
                    );
                    innerDistanceData[index] = RangesKt.coerceIn(1.0F - (distInner / maxInnerDistanceLower), 0.0F, 1.0F);
                }
            }
        }

        LipTexture coverageTexture = new LipTexture(
                TextureRequirement.COVERAGE,
                width,
                height,
                coverageData
        );

        LipTexture outerTexture = new LipTexture(
                TextureRequirement.OUTER_DISTANCE,
                width,
                height,
                outerDistanceData
        );

        LipTexture innerTexture = new LipTexture(
                TextureRequirement.INNER_DISTANCE,
                width,
                height,
                innerDistanceData
        );

        // Only the outer-distance maxima reach the metrics; the inner maxima are used just for the
        // texture above.
        ContourMetrics normalization = computeNormalization(
                scaledLipGeometry,
                width,
                height,
                maxOuterDistanceUpper,
                maxOuterDistanceLower
        );

        return new FaceMesh(coverageTexture, outerTexture, innerTexture, normalization);
    }

    /**
     * Builds metrics from the upper and lower lip points, using the inner line only for its
     * average row. X values are divided by the width; Y values and the outer maxima are divided by
     * the height. For example, points spanning x 40 to 120 on a 200-wide texture give minX 0.2,
     * maxX 0.6 and width 0.4.
     */
    public final ContourMetrics computeNormalization(
            LipGeometry lipGeometry,
            int width,
            int height,
            float maxOuterUpper,
            float maxOuterLower
    ) {
        // The bounding box and centre cover both lips together; an empty combined list goes to
        // CollectionErrors.throwEmpty.
        List<ContourPoints> allPoints = CollectionsKt.plus(lipGeometry.getUpperLipPoints(), lipGeometry.getLowerLipPoints());

        Iterator<ContourPoints> iterator = allPoints.iterator();
        if (!iterator.hasNext()) {
            CollectionErrors.throwEmpty();
            return null;
        }
        ContourPoints firstPoint = iterator.next();
        float minX = firstPoint.getX();
        float maxX = firstPoint.getX();
        float minY = firstPoint.getY();
        float maxY = firstPoint.getY();
        while (iterator.hasNext()) {
            ContourPoints point = iterator.next();
            minX = Math.min(minX, point.getX());
            maxX = Math.max(maxX, point.getX());
            minY = Math.min(minY, point.getY());
            maxY = Math.max(maxY, point.getY());
        }

        float centerX = (minX + maxX) * 0.5f;
        float centerY = (minY + maxY) * 0.5f;

        List<ContourPoints> innerPoints = lipGeometry.getInnerLinePoints();
        Collection<Float> innerYs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(innerPoints, 10));
        for (ContourPoints point : innerPoints) {
            innerYs.add(point.getY());
        }
        // Kotlin's average of an empty list is NaN, so an empty inner line yields a NaN inner-row
        // metric.
        float avgInnerY = (float) CollectionsKt.averageOfFloat(innerYs);

        List<ContourPoints> upperPoints = lipGeometry.getUpperLipPoints();
        Collection<Float> upperYs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(upperPoints, 10));
        for (ContourPoints point : upperPoints) {
            upperYs.add(point.getY());
        }
        float avgUpperY = (float) CollectionsKt.averageOfFloat(upperYs);

        List<ContourPoints> lowerPoints = lipGeometry.getLowerLipPoints();
        Collection<Float> lowerYs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lowerPoints, 10));
        for (ContourPoints point : lowerPoints) {
            lowerYs.add(point.getY());
        }
        float avgLowerY = (float) CollectionsKt.averageOfFloat(lowerYs);

        return new ContourMetrics(
                minX / width,
                maxX / width,
                minY / height,
                maxY / height,
                centerX / width,
                centerY / height,
                avgUpperY / height,
                avgLowerY / height,
                avgInnerY / height,
                (maxX - minX) / width,
                (maxY - minY) / height,
                maxOuterUpper / height,
                maxOuterLower / height
        );
    }

    /**
     * 射线法判断点是否位于多边形内部。
     */
    public final boolean isInsidePolygon(List<ContourPoints> polygonVertices, ContourPoints point) {
        // Even-odd ray casting counts the edges crossed by a ray from the point toward larger x
        // and flips the flag at each one, so an odd count means inside. An empty list returns
        // false.
        boolean isInside = false;
        int numVertices = polygonVertices.size();

        // j trails i by one and starts at the last vertex, so the closing edge from the last point
        // back to the first is tested first.
        for (int i = 0, j = numVertices - 1; i < numVertices; j = i++) {
            ContourPoints vertexI = polygonVertices.get(i);
            ContourPoints vertexJ = polygonVertices.get(j);

            // Strict comparisons count a vertex lying exactly on the point's row for only one of
            // its two edges, and they skip horizontal edges.
            boolean isYBetween = (vertexI.getY() > point.getY()) != (vertexJ.getY() > point.getY());
            if (isYBetween) {
                float deltaY = vertexJ.getY() - vertexI.getY();
                // Because the endpoints are on opposite sides, deltaY is non-zero here; magnitudes
                // of 1e-6 or less are replaced by 1e-6 before dividing.
                float divisor = Math.abs(deltaY) > 1e-6f ? deltaY : 1e-6f;
                float intersectX = (vertexJ.getX() - vertexI.getX()) * (point.getY() - vertexI.getY())
                        / divisor
                        + vertexI.getX();

                if (point.getX() < intersectX) {
                    isInside = !isInside;
                }
            }
        }
        return isInside;
    }

    public final float distance(ContourPoints point1, ContourPoints point2) {
        float deltaX = point1.getX() - point2.getX();
        float deltaY = point1.getY() - point2.getY();
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Closed outline: the modulo joins the last point back to the first, so n points give n
     * segments. An empty list returns Float.MAX_VALUE, and a single point measures to itself.
     */
    public final float minDistanceToContour(List<ContourPoints> contourPoints, ContourPoints referencePoint) {
        float minimumDistance = Float.MAX_VALUE;
        int pointCount = contourPoints.size();

        for (int i = 0; i < pointCount; i++) {
            ContourPoints currentPoint = contourPoints.get(i);
            ContourPoints nextPoint = contourPoints.get((i + 1) % contourPoints.size());
            float distanceToSegment = distanceToSegment(referencePoint, currentPoint, nextPoint);
            minimumDistance = Math.min(minimumDistance, distanceToSegment);
        }
        return minimumDistance;
    }

    /**
     * Open polyline: n points give n - 1 segments with no wraparound, so fewer than two points
     * return Float.MAX_VALUE.
     */
    public final float minDistanceToOpenContour(List<ContourPoints> contourPoints, ContourPoints referencePoint) {
        float minimumDistance = Float.MAX_VALUE;
        int segmentCount = contourPoints.size() - 1;

        for (int i = 0; i < segmentCount; i++) {
            ContourPoints currentPoint = contourPoints.get(i);
            ContourPoints nextPoint = contourPoints.get(i + 1);
            float distanceToSegment = distanceToSegment(referencePoint, currentPoint, nextPoint);
            minimumDistance = Math.min(minimumDistance, distanceToSegment);
        }
        return minimumDistance;
    }

    /**
     * Projects the point onto the segment's line and clamps the parameter to [0, 1], keeping the
     * nearest point on the segment. For (0,0)-(4,0) and point (6,3), t = 24 / 16 = 1.5 clamps to
     * 1, which gives (4,0) and a distance of about 3.61.
     */
    public final float distanceToSegment(ContourPoints point, ContourPoints segmentStart, ContourPoints segmentEnd) {
        float deltaX = segmentEnd.getX() - segmentStart.getX();
        float deltaY = segmentEnd.getY() - segmentStart.getY();
        float segmentLengthSquared = deltaX * deltaX + deltaY * deltaY;

        // Segments shorter than about 0.001 are treated as their start point, which avoids
        // dividing by a near-zero length.
        if (segmentLengthSquared <= 1e-6f) {
            return distance(point, segmentStart);
        }

        float tProjection = (
                (point.getX() - segmentStart.getX()) * deltaX +
                        (point.getY() - segmentStart.getY()) * deltaY
        ) / segmentLengthSquared;

        float clampedT = RangesKt.coerceIn(tProjection, 0.0f, 1.0f);

        ContourPoints projectedPoint = new ContourPoints(
                segmentStart.getX() + clampedT * deltaX,
                segmentStart.getY() + clampedT * deltaY
        );

        return distance(point, projectedPoint);
    }

    /**
     * Builds a new list, multiplying each x by the width and each y by the height: (0.5, 0.25) on
     * 200 by 100 becomes (100, 25).
     */
    public static final List<ContourPoints> scalePoints(int width, int height, List<ContourPoints> points) {
        List<ContourPoints> scaledPoints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(points, 10));
        for (ContourPoints point : points) {
            scaledPoints.add(new ContourPoints(point.getX() * width, point.getY() * height));
        }
        return scaledPoints;
    }

    /**
     * 所有点都落在 [0, 1] 内时视为归一化坐标，按宽高放大到像素坐标。
     */
    public final LipGeometry scaleIfNormalized(LipGeometry lipGeometry, int width, int height) {
        List<ContourPoints> allPoints = CollectionsKt.plus(CollectionsKt.plus(lipGeometry.getUpperLipPoints(), lipGeometry.getLowerLipPoints()),lipGeometry.getInnerLinePoints());

        for (ContourPoints point : allPoints) {
            float x = point.getX();
            float y = point.getY();
            boolean isNormalizedPoint = 0.0f <= x && x <= 1.0f && 0.0f <= y && y <= 1.0f;
            // One point outside [0, 1] on either axis, including inner-line points, returns the
            // geometry unchanged. If all lists are empty, the check passes and empty lists come
            // back.
            if (!isNormalizedPoint) {
                return lipGeometry;
            }
        }

        return new LipGeometry(
                scalePoints(width, height, lipGeometry.getUpperLipPoints()),
                scalePoints(width, height, lipGeometry.getLowerLipPoints()),
                scalePoints(width, height, lipGeometry.getInnerLinePoints())
        );
    }
}
