/*
 * Draws pose skeletons onto a Canvas. For each pose set through setPoses, it draws a line for
 * every listed keypoint pair whose two points pass the visibility check, then marks each visible
 * keypoint with a colored dot and its index. Landmark values are multiplied by the ImageWrapper
 * width and height, and the canvas is transformed by the given matrix, so line width, dot radius
 * and text size are divided by the matrix scale. The three Paint objects are created lazily and
 * shared across calls, and draw changes their width, text size and point color on every pass.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class PoseSkeletonRenderer {

    /**
     * Stroke width in screen pixels before scaling; draw divides it by the matrix scale.
     */
    public final float lineWidth = 3.0F;

    public final float circleRadius = 5.0F;

    public final float textSize = 16.0F;

    /**
     * Upper bound of the keypoint loop in draw, so indices 0 to 32 are drawn; a landmark array
     * needs 66 values to cover them all.
     */
    public final int keypointCount = 33;

    @Nullable
    public List<ReshapeBody> poses;

    /**
     * Each pair names two keypoint indices joined by a line; a segment is skipped unless both of
     * its ends are visible.
     */
    @NonNull
    public final List<Pair<Integer, Integer>> skeletonPairs = CollectionsKt.listOf(
            new Pair<>(0, 1),
            new Pair<>(1, 2),
            new Pair<>(2, 3),
            new Pair<>(3, 7),
            new Pair<>(0, 4),
            new Pair<>(4, 5),
            new Pair<>(5, 6),
            new Pair<>(6, 8),
            new Pair<>(9, 10),
            new Pair<>(11, 12),
            new Pair<>(11, 13),
            new Pair<>(13, 15),
            new Pair<>(15, 17),
            new Pair<>(15, 19),
            new Pair<>(15, 21),
            new Pair<>(17, 19),
            new Pair<>(12, 14),
            new Pair<>(14, 16),
            new Pair<>(16, 18),
            new Pair<>(16, 20),
            new Pair<>(16, 22),
            new Pair<>(18, 20),
            new Pair<>(11, 23),
            new Pair<>(12, 24),
            new Pair<>(23, 24),
            new Pair<>(23, 25),
            new Pair<>(25, 27),
            new Pair<>(27, 29),
            new Pair<>(27, 31),
            new Pair<>(29, 31),
            new Pair<>(24, 26),
            new Pair<>(26, 28),
            new Pair<>(28, 30),
            new Pair<>(28, 32),
            new Pair<>(30, 32)
    );

    /**
     * Keypoints in this set get the first color in draw; index 0 is in neither set and gets the
     * fallback color.
     */
    @NonNull
    public final Set<Integer> greenKeypointIndices = SetsKt.setOf(1, 2, 3, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31);

    @NonNull
    public final Set<Integer> magentaKeypointIndices = SetsKt.setOf(4, 5, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32);

    /**
     * The paint is built on first use and then reused; draw overwrites its stroke width each time.
     */
    @NonNull
    public final Lazy linePaint$delegate = LazyKt.lazy(PoseSkeletonRenderer::linePaint_delegate$lambda$0);

    /**
     * Its starting color is never seen in draw, which sets the color before every dot.
     */
    @NonNull
    public final Lazy pointPaint$delegate = LazyKt.lazy(PoseSkeletonRenderer::pointPaint_delegate$lambda$1);

    @NonNull
    public final Lazy labelPaint$delegate = LazyKt.lazy(PoseSkeletonRenderer::labelPaint_delegate$lambda$2);

    public static Paint linePaint_delegate$lambda$0() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.YELLOW);
        return paint;
    }

    public static Paint pointPaint_delegate$lambda$1() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.CYAN);
        return paint;
    }

    public static Paint labelPaint_delegate$lambda$2() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public final Paint getLinePaint() {
        return (Paint) this.linePaint$delegate.getValue();
    }

    public final Paint getPointPaint() {
        return (Paint) this.pointPaint$delegate.getValue();
    }

    public final Paint getLabelPaint() {
        return (Paint) this.labelPaint$delegate.getValue();
    }

    /**
     * Does nothing when no poses are set, when drawContext is null, or when the matrix scale is
     * not positive, which also keeps the divisions below from dividing by zero.
     */
    public final void draw(@NonNull Canvas canvas, @Nullable ImageWrapper drawContext, @NonNull Matrix imageMapping) {
        List<ReshapeBody> list = this.poses;
        if (list == null) {
            return;
        }
        if (drawContext == null) {
            return;
        }
        // mapRadius(1) gives the length a unit radius has after mapping. With a 2x scale it
        // returns 2, so a 5-pixel dot radius becomes 2.5 in image units and 5 on screen.
        float scaleFactor = imageMapping.mapRadius(1.0F);
        if (scaleFactor <= 0.0F) {
            return;
        }

        // Sizes are divided by the mapping scale so they stay constant on screen.
        float pointRadius = this.circleRadius / scaleFactor;
        float adjustedTextSize = this.textSize / scaleFactor;
        
        getLinePaint().setStrokeWidth(this.lineWidth / scaleFactor);
        getLabelPaint().setTextSize(adjustedTextSize);

        // The matrix is applied only between save and restoreToCount, and the restore sits in
        // finally so that a failure while drawing leaves the canvas transform as it was.
        int checkpoint = canvas.save();
        canvas.concat(imageMapping);
        try {
            int poseCount = list.size();
            for (int poseIndex = 0; poseIndex < poseCount; poseIndex++) {
                float[] points = list.get(poseIndex).getPoseRef().getLandmarks();

                Iterator it = this.skeletonPairs.iterator();
                while (it.hasNext()) {
                    Pair<Integer, Integer> segment = (Pair) it.next();
                    int startIndex = segment.getFirst();
                    int endIndex = segment.getSecond();
                    // isVisible also checks the array length, so getX and getY are never called
                    // for indices beyond the landmarks.
                    if (isVisible(points, startIndex) && isVisible(points, endIndex)) {
                        canvas.drawLine(
                                getX(points, startIndex, drawContext.getWidth()),
                                getY(points, startIndex, drawContext.getHeight()),
                                getX(points, endIndex, drawContext.getWidth()),
                                getY(points, endIndex, drawContext.getHeight()),
                                getLinePaint()
                        );
                    }
                }

                for (int i = 0; i < this.keypointCount; i++) {
                    if (isVisible(points, i)) {
                        float pointX = getX(points, i, drawContext.getWidth());
                        float pointY = getY(points, i, drawContext.getHeight());
                        // The color is set on the shared paint just before each dot, so each
                        // keypoint gets the color of its own set.
                        getPointPaint().setColor(
                            this.greenKeypointIndices.contains(i) ? -16711936 :
                            this.magentaKeypointIndices.contains(i) ? -65281 : -16711681
                        );
                        canvas.drawCircle(pointX, pointY, pointRadius, getPointPaint());
                        // The paint's CENTER alignment centers the label horizontally, and it sits
                        // 1.6 dot radii above the center, e.g. 8 units for a radius of 5.
                        canvas.drawText(String.valueOf(i), pointX, pointY - pointRadius * 1.6F, getLabelPaint());
                    }
                }
            }
        } finally {
            canvas.restoreToCount(checkpoint);
        }
    }

    @Nullable
    public final List<ReshapeBody> getPoses() {
        return this.poses;
    }

    // Points are stored as interleaved x, y pairs.
    public final boolean isVisible(float[] points, int keypointIndex) {
        // Index 32 needs an array of at least 66 values, since its y sits at position 65; a
        // shorter array makes the point invisible instead of throwing.
        int yIdx = keypointIndex * 2 + 1;
        if (yIdx >= points.length) {
            return false;
        }
        int xIdx = keypointIndex * 2;
        return CoordinateBounds.isWithinUnitBounds(points[xIdx], points[yIdx]);
    }

    /**
     * There is no bounds check here, so callers test isVisible first. A value of 0.5 with a width
     * of 640 gives 320.
     */
    public final float getX(float[] points, int keypointIndex, int viewWidth) {
        return points[keypointIndex * 2] * viewWidth;
    }

    public final float getY(float[] points, int keypointIndex, int viewHeight) {
        return points[keypointIndex * 2 + 1] * viewHeight;
    }

    /**
     * Keeps the given list itself, not a copy, for later draw calls, then logs each pose with its
     * index, rect and landmarks.
     */
    public final void setPoses(@Nullable List<ReshapeBody> selectableItems) {
        this.poses = selectableItems;
        if (selectableItems == null) {
            return;
        }
        int itemCount = selectableItems.size();
        for (int i = 0; i < itemCount; i++) {
            ReshapeBody item = selectableItems.get(i);
            
            Logger3 logger = Logger3.INSTANCE;
            // The levels and the enabled flag are read once per item, before anything changes;
            // logging happens only when enabled.
            int cachedPrimary = logger.getState().getPrimaryLevel();
            int cachedSecondary = logger.getState().getSecondaryLevel();
            boolean isEnabled = logger.getState().isEnabled();

            if (isEnabled) {
                // Applies the captured logger levels for this call and restores the previous ones afterwards.
                int previousPrimary = 0;
                int previousSecondary = 0;
                synchronized (logger.getState()) {
                    previousPrimary = logger.getState().getPrimaryLevel();
                    previousSecondary = logger.getState().getSecondaryLevel();
                }
                logger.getState().setPrimaryLevel(cachedPrimary);
                logger.getState().setSecondaryLevel(cachedSecondary);

                try {
                    Logger3.e("DebugMark", "test body: " + item.getPoseIndex() + ", rect: " + item.getRectRef(), item.getPoseRef().getLandmarks());
                } finally {
                    synchronized (logger.getState()) {
                        // The old levels are put back only when the state still holds the levels
                        // set above, so a change made elsewhere in the meantime is kept.
                        if (logger.getState().getPrimaryLevel() == cachedPrimary) {
                            if (logger.getState().getSecondaryLevel() == cachedSecondary) {
                                logger.getState().setPrimaryLevel(previousPrimary);
                                logger.getState().setSecondaryLevel(previousSecondary);
                            }
                        }
                    }
                }
            }
        }
    }
}
