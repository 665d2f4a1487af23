/*
 * Builds per-pixel weight functions that score how strongly a pixel belongs to a face region.
 * regionScorer picks the region. The two face-wide cases use ellipses derived from the full-face
 * bounds. The feature cases box their landmark indices with computeBounds and widen that box into
 * an ellipse in indexScorer. Paired features keep the higher of the left and right weights. Every
 * ellipse is evaluated through falloffWeight.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import kotlin.ranges.RangesKt;
import org.jetbrains.annotations.NotNull;

public final class FaceRegionScorer {
    @NotNull
    public static final FaceRegionScorer INSTANCE = new FaceRegionScorer();

    @NotNull
    public static final int[] LEFT_EYE_INDICES;

    @NotNull
    public static final int[] RIGHT_EYE_INDICES;

    @NotNull
    public static final int[] NOSE_INDICES;

    @NotNull
    public static final int[] MOUTH_INDICES;

    @NotNull
    public static final int[] LEFT_BROW_INDICES;

    @NotNull
    public static final int[] RIGHT_BROW_INDICES;

    @NotNull
    public final WeightFunction regionScorer(@NotNull FaceRegion region, @NotNull float[] landmarks, int landmarkCount, int imageWidth, int imageHeight, @NotNull PixelBounds fullFaceBounds) {
        switch (region) {
            case FULL_FACE:
                // Radii of 62% and 60% of the bounds exceed the half-width and half-height, so the
                // ellipse reaches past the face box. Weight stays 1 out to 82% of the radius.
                return ellipseScorer(
                        (fullFaceBounds.getMinX() + fullFaceBounds.getMaxX()) * 0.5F,
                        (fullFaceBounds.getMinY() + fullFaceBounds.getMaxY()) * 0.5F,
                        fullFaceBounds.getWidth() * 0.62F,
                        fullFaceBounds.getHeight() * 0.6F,
                        0.82F
                );
            case FACE_SHAPE:
                // Centre Y sits 52% of the height below the top: top 100 and bottom 300 give
                // 204, slightly below the midpoint of 200.
                return ellipseScorer(
                        0.5F * (fullFaceBounds.getMinX() + fullFaceBounds.getMaxX()),
                        fullFaceBounds.getMinY() + fullFaceBounds.getHeight() * 0.52F,
                        fullFaceBounds.getWidth() * 0.62F,
                        fullFaceBounds.getHeight() * 0.59F,
                        0.78F
                );
            case EYES:
                // A pixel takes the weight of whichever eye ellipse scores it higher, so the two
                // areas combine without summing above 1.
                return maxOfScorers(
                        indexScorer(landmarks, landmarkCount, imageWidth, imageHeight, LEFT_EYE_INDICES, 2.4F, 3.0F, fullFaceBounds),
                        indexScorer(landmarks, landmarkCount, imageWidth, imageHeight, RIGHT_EYE_INDICES, 2.4F, 3.0F, fullFaceBounds)
                );
            case NOSE:
                return indexScorer(landmarks, landmarkCount, imageWidth, imageHeight, NOSE_INDICES, 1.8F, 1.55F, fullFaceBounds);
            case MOUTH:
                return indexScorer(landmarks, landmarkCount, imageWidth, imageHeight, MOUTH_INDICES, 1.9F, 2.2F, fullFaceBounds);
            case BROWS:
                return maxOfScorers(
                        indexScorer(landmarks, landmarkCount, imageWidth, imageHeight, LEFT_BROW_INDICES, 1.8F, 3.0F, fullFaceBounds),
                        indexScorer(landmarks, landmarkCount, imageWidth, imageHeight, RIGHT_BROW_INDICES, 1.8F, 3.0F, fullFaceBounds)
                );
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Pixel bounds of the given landmark indices, or null when none of them is usable.
     */
    public final PixelBounds computeBounds(float[] landmarks, int landmarkCount, int imageWidth, int imageHeight, int[] indices) {
        // Starting at opposite infinities lets the first usable point set all four edges.
        float left = Float.POSITIVE_INFINITY;
        float top = Float.POSITIVE_INFINITY;
        float right = Float.NEGATIVE_INFINITY;
        float bottom = Float.NEGATIVE_INFINITY;
        boolean hasValue = false;

        for (int index : indices) {
            // Indices outside 0 to landmarkCount - 1 are skipped rather than read.
            if (index >= 0 && index < landmarkCount) {
                // Landmarks are x,y pairs scaled by the image size. A point (0.5, 0.25) in an
                // 800x600 image maps to (400, 150).
                int offset = index * 2;
                float x = landmarks[offset] * (float) imageWidth;
                float y = landmarks[offset + 1] * (float) imageHeight;
                // This test is false for NaN and infinite values, so such points neither count nor
                // move the edges.
                if (Math.abs(x) <= Float.MAX_VALUE && Math.abs(y) <= Float.MAX_VALUE) {
                    hasValue = true;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }

        if (hasValue) {
            return new PixelBounds(left, top, right, bottom);
        }

        return null;
    }

    public final WeightFunction ellipseScorer(float centerX, float centerY, float radiusX, float radiusY, float innerRatio) {
        // Radii are kept at 1 pixel or more, so falloffWeight never divides by zero or by a
        // negative radius.
        float safeRadiusX = RangesKt.coerceAtLeast(radiusX, 1.0F);
        float safeRadiusY = RangesKt.coerceAtLeast(radiusY, 1.0F);

        return (float pixelX, float pixelY) -> falloffWeight(
                centerX,
                safeRadiusX,
                centerY,
                safeRadiusY,
                innerRatio,
                pixelX,
                pixelY
        );
    }

    public final WeightFunction indexScorer(float[] landmarks, int landmarkCount, int imageWidth, int imageHeight, int[] indices, float radiusXScale, float radiusYScale, PixelBounds fullFaceBounds) {
        PixelBounds bounds = computeBounds(landmarks, landmarkCount, imageWidth, imageHeight, indices);
        // With no usable landmark, the region falls back to the whole face box.
        PixelBounds region = bounds != null ? bounds : fullFaceBounds;
        // Each radius has a floor of 4.5% of the full-face size. For example, an eye box 40 wide
        // and 10 high with scales 2.4 and 3.0 gives radii 96 and 30. If that size is 1000, the
        // floor of 45 lifts the 30 to 45.
        float minimumRadius = fullFaceBounds.getSize() * 0.045F;
        float radiusX = Math.max(region.getWidth() * radiusXScale, minimumRadius);
        float radiusY = Math.max(region.getHeight() * radiusYScale, minimumRadius);

        return ellipseScorer(
                (region.getMinX() + region.getMaxX()) * 0.5F,
                (region.getMinY() + region.getMaxY()) * 0.5F,
                radiusX,
                radiusY,
                0.62F
        );
    }

    /**
     * 1 inside the inner ellipse, 0 outside the outer one, smoothstep falloff in between.
     */
    public static float falloffWeight(float centerX, float radiusX, float centerY, float radiusY, float innerRatio, float pixelX, float pixelY) {
        // Dividing by the radii turns the ellipse into a unit circle, so distance 1 is its edge.
        float normalizedX = (pixelX - centerX) / radiusX;
        float normalizedY = (pixelY - centerY) / radiusY;
        float distance = (float) Math.sqrt(normalizedX * normalizedX + normalizedY * normalizedY);
        if (distance <= innerRatio) {
            return 1.0F;
        }

        if (distance >= 1.0F) {
            return 0.0F;
        }

        // Smoothstep over the band between innerRatio and 1. With innerRatio 0.62 and distance
        // 0.81, linear is 0.5 and the weight is 1 - 0.25 * 2 = 0.5.
        float linear = RangesKt.coerceIn((distance - innerRatio) / (1.0F - innerRatio), 0.0F, 1.0F);
        return 1.0F - linear * linear * (3.0F - 2.0F * linear);
    }

    public final WeightFunction maxOfScorers(WeightFunction... scorers) {
        // The varargs array is captured by the lambda and read on every call.
        return (float pixelX, float pixelY) -> maxScore(scorers, pixelX, pixelY);
    }

    public static float maxScore(WeightFunction[] scorers, float x, float y) {
        // An empty array throws NoSuchElementException. In this class maxOfScorers is only called
        // with two scorers.
        if (scorers.length == 0) {
            throw new java.util.NoSuchElementException("Array is empty.");
        }

        // Starts from the first scorer and folds the rest in with Math.max. With two scorers, the
        // loop runs once.
        float max = scorers[0].invoke(x, y);
        int lastIndex = ArraysKt.getLastIndex(scorers);
        if (1 <= lastIndex) {
            int index = 1;

            while (true) {
                max = Math.max(max, scorers[index].invoke(x, y));
                if (index == lastIndex) {
                    break;
                }

                index += 1;
            }
        }

        return max;
    }

    static {
        LEFT_EYE_INDICES = new int[]{33, 133, 159, 145, 160, 144};
        RIGHT_EYE_INDICES = new int[]{362, 263, 386, 374, 385, 380};
        NOSE_INDICES = new int[]{1, 2, 4, 5, 6, 98, 327, 168};
        MOUTH_INDICES = new int[]{0, 13, 14, 17, 61, 78, 291, 308};
        LEFT_BROW_INDICES = new int[]{46, 53, 52, 65, 55, 70, 63, 105, 66, 107};
        RIGHT_BROW_INDICES = new int[]{276, 283, 282, 295, 285, 300, 293, 334, 296, 336};
    }
}
