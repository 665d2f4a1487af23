/*
 * Computes a 2D displacement for a target point from weighted control points that each carry their
 * own displacement (inX, inY). computeVector covers all points with an identity neighbor index,
 * builds ScaleParams from strength, locality and config, and calls accumulateField with output
 * scale 1. accumulateField weights nearby points with kernelWeight, blends their mean displacement
 * with a weighted similarity fit, and writes the result through writeClampedVector into a
 * caller-supplied array at an offset.
 */
package unnamed;

import kotlin.ranges.RangesKt;

public final class FieldSolver {

    @NonNull2
    public static final FieldSolver INSTANCE = new FieldSolver();

    @NonNull2
    public final FaceWarpVector computeVector(float targetX, float targetY, @NonNull2 CurvePointBuffer points, float strength, float local, @NonNull2 FaceWarpApplyConfig config) {
        points.getClass();
        config.getClass();
        float[] out = new float[2];
        NeighborIndex neighbors = NeighborIndex.Companion.identity(points.getCount());
        accumulateField(targetX, targetY, points, neighbors, 0, new ScaleParams(strength, local, config), 1.0f, out, 0);
        return new FaceWarpVector(out[0], out[1]);
    }

    /**
     * Returns controlWeight times base to the power 2.5 by default (base² · √base) or to maxRange
     * otherwise, divided by minValue + d², where base = clamp(1 − d · inverseThreshold, 0, 1).
     * Example: d² = 4, inverseThreshold 0.25, weight 1, minValue 1 gives d = 2, base 0.5, 0.177 /
     * 5 ≈ 0.035.
     */
    public final float kernelWeight(float distanceSq, float controlWeight, ScaleParams scaleParams) {
        float distance = (float) Math.sqrt(distanceSq);
        float base = RangesKt.coerceIn(1.0f - (distance * scaleParams.getInverseThreshold()), 0.0f, 1.0f);
        return (controlWeight * (scaleParams.getUsesDefaultScale() ? (base * base) * ((float) Math.sqrt(base)) : (float) Math.pow(base, scaleParams.getMaxRange()))) / (scaleParams.getMinValue() + distanceSq);
    }

    // Writes (dx, dy) into out[i], out[i + 1], clamping its length to the configured scale.
    public final void writeClampedVector(float dx, float dy, ScaleParams scaleParams, float outputScale, float[] out, int i) {
        float magSq = (dx * dx) + (dy * dy);
        // Vectors longer than the limit are shrunk to length getScale(); with scale 5 and
        // scaleSquared 25, (6, 8) gets factor 0.5 and becomes (3, 4). The magSq <= 0 test avoids
        // dividing by zero.
        float scale = (magSq <= scaleParams.getScaleSquared() || magSq <= 0.0f) ? 1.0f : scaleParams.getScale() / ((float) Math.sqrt(magSq));
        out[i] = dx * scale * outputScale;
        out[i + 1] = dy * scale * outputScale;
    }

    // Blends the weighted mean displacement of nearby control points with a weighted
    // similarity fit; falls back to the mean when too few points or a degenerate fit.
    public final void accumulateField(float targetX, float targetY, @NonNull2 CurvePointBuffer points, @NonNull2 NeighborIndex neighbors, int head, @NonNull2 ScaleParams scaleParams, float outputScale, @NonNull2 float[] out, int i) {
        points.getClass();
        neighbors.getClass();
        scaleParams.getClass();
        out.getClass();
        // The index maps head to the position range [start, end); indexAt turns each position into
        // a control-point id.
        int start = neighbors.startOf(head);
        int end = neighbors.endOf(head);
        float weightSum = 0.0f;
        float weightedDx = 0.0f;
        float weightedDy = 0.0f;
        float weightedDirX = 0.0f;
        float weightedDirY = 0.0f;
        float weightedEndX = 0.0f;
        float weightedEndY = 0.0f;
        float weightedLenSq = 0.0f;
        float weightedDot = 0.0f;
        float weightedCross = 0.0f;
        int active = 0;
        for (int pointer = start; pointer < end; pointer++) {
            int id = neighbors.indexAt(pointer);
            float deltaX = targetX - points.getXs()[id];
            float deltaY = targetY - points.getYs()[id];
            float distanceSq = (deltaX * deltaX) + (deltaY * deltaY);
            float controlWeight = points.getWeights()[id];
            if (!(controlWeight <= 0.0f)) {
                // A point within rangeSquared ends the whole call with its own displacement, even
                // when a later point in the range is closer.
                if (distanceSq <= scaleParams.getRangeSquared()) {
                    writeClampedVector(points.getInX()[id], points.getInY()[id], scaleParams, outputScale, out, i);
                    return;
                }
                // Points at or beyond thresholdSquared add nothing.
                if (distanceSq < scaleParams.getThresholdSquared()) {
                    float weight = kernelWeight(distanceSq, controlWeight, scaleParams);
                    // dir runs from the target to the point and end is where the point lands after
                    // its displacement; the weighted sums below feed the least-squares fit.
                    float dirX = points.getXs()[id] - targetX;
                    float dirY = points.getYs()[id] - targetY;
                    float outDx = points.getInX()[id];
                    float outDy = points.getInY()[id];
                    float endX = dirX + outDx;
                    float endY = dirY + outDy;
                    active++;
                    weightSum += weight;
                    weightedDx += outDx * weight;
                    weightedDy += outDy * weight;
                    weightedDirX += dirX * weight;
                    weightedDirY += dirY * weight;
                    weightedEndX += endX * weight;
                    weightedEndY += endY * weight;
                    weightedLenSq += ((dirX * dirX) + (dirY * dirY)) * weight;
                    weightedDot += ((dirX * endX) + (dirY * endY)) * weight;
                    weightedCross += ((dirX * endY) - (dirY * endX)) * weight;
                }
            }
        }
        // No contributing point (empty range, non-positive weights, or all points out of reach)
        // yields a zero vector.
        if (weightSum <= 0.0f) {
            out[i] = 0.0f;
            out[i + 1] = 0.0f;
            return;
        }
        float fallbackX = weightedDx / weightSum;
        float fallbackY = weightedDy / weightSum;
        // A single point cannot define a fit, so its weighted displacement is used as is.
        if (active < 2) {
            writeClampedVector(fallbackX, fallbackY, scaleParams, outputScale, out, i);
            return;
        }
        float meanDirX = weightedDirX / weightSum;
        float meanDirY = weightedDirY / weightSum;
        float meanEndX = weightedEndX / weightSum;
        float meanEndY = weightedEndY / weightSum;
        // Weighted covariance of dir with end, and below the weighted variance of dir, each about
        // their weighted means.
        float numerator = weightedDot - (weightSum * ((meanDirX * meanEndX) + (meanDirY * meanEndY)));
        float denominator = weightedLenSq - (((meanDirX * meanDirX) + (meanDirY * meanDirY)) * weightSum);
        // A near-zero variance means the points sit almost on one spot, where scale and twist
        // would blow up.
        if (denominator <= 1.0E-4f) {
            writeClampedVector(fallbackX, fallbackY, scaleParams, outputScale, out, i);
            return;
        }
        // scale and twist are the parameters of end ≈ [[scale, −twist], [twist, scale]] · dir + t.
        float crossDenominator = weightedCross - (weightSum * ((meanDirX * meanEndY) - (meanDirY * meanEndX)));
        float scale = numerator / denominator;
        float twist = crossDenominator / denominator;
        float width = scaleParams.getWidth();
        // mapped is the fitted translation t, the displacement the fit gives the target itself at
        // dir = 0.
        float mappedX = meanEndX - (scale * meanDirX) + (twist * meanDirY);
        float mappedY = meanEndY - (twist * meanDirX) - (scale * meanDirY);
        // width blends the two: 0 keeps the mean, 1 takes the fit; with fallback 2, mapped 4 and
        // width 0.25, x becomes 2.5.
        writeClampedVector(fallbackX + (width * (mappedX - fallbackX)), fallbackY + (width * (mappedY - fallbackY)), scaleParams, outputScale, out, i);
    }
}
