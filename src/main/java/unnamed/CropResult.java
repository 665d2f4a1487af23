/*
 * Describes one crop: a matrix from a source of srcWidth×srcHeight to a destination of
 * dstWidth×dstHeight, where flip means the destination axes are swapped against the source.
 * cropBitmap scales that destination size by how far the actual image differs from the source
 * size, allocates a bitmap of that size and draws the image into it through draw. draw and
 * scaleMatrix adapt the stored matrix to a differently sized image, and scaleSize repeats
 * cropBitmap's size arithmetic on a packed width/height value. All fields are public and mutable,
 * and scaleMatrix writes into one shared, lazily built matrix.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.IntSize;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.math.MathKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class CropResult {
    public static final int $stable = 8;
    @NonNull2
    public Matrix matrix;
    public int srcWidth;
    public int srcHeight;
    public float dstWidth;
    public float dstHeight;
    /**
     * When true, the size arithmetic pairs destination height with source width and destination
     * width with source height.
     */
    public boolean flip;
    @NonNull2
    public final Lazy matrixLazy;

    public CropResult(@NonNull2 Matrix matrix, int srcWidth, int srcHeight, float dstWidth, float dstHeight, boolean flip) {
        this.matrix = matrix;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
        this.flip = flip;
        this.matrixLazy = LazyKt.lazy(CropResult::createMatrix);
    }

    public static Matrix createMatrix() {
        return new Matrix();
    }

    // Applies the default for "after" when its bit is set in the mask
    public static void drawWithDefaults(CropResult cropResult, Canvas canvas, ImageWrapper drawProxy, Paint paint, boolean after,
                                        int mask, Object marker) {
        // Bit 8 forces after to true whatever was passed; other mask bits and marker are ignored.
        // cropBitmap passes mask 8, so its drawing always adapts the matrix to the image size.
        cropResult.draw(canvas, drawProxy, paint, (mask & 8) != 0 ? true : after);
    }

    @NonNull2
    public final ImageWrapper crop(@NonNull2 ImageWrapper drawProxy) {
        return this.cropBitmap(drawProxy);
    }

    public final void draw(@NonNull2 Canvas canvas, @NonNull2 ImageWrapper drawProxy, @Nullable Paint paint, boolean after) {
        // With after, the matrix is adapted when the image size differs from the source size;
        // without it, the stored matrix is used unchanged for any image size.
        if (after) {
            if (this.srcWidth == drawProxy.getWidth() && this.srcHeight == drawProxy.getHeight()) {
                drawProxy.draw(canvas, this.matrix, paint);
            } else {
                drawProxy.draw(canvas, this.scaleMatrix(this.matrix, drawProxy.getWidth(), drawProxy.getHeight()), paint);
            }
        } else {
            drawProxy.draw(canvas, this.matrix, paint);
        }

    }

    public final Matrix getCachedMatrix() {
        return (Matrix) this.matrixLazy.getValue();
    }

    @NonNull2
    public final ImageWrapper cropBitmap(@NonNull2 ImageWrapper drawProxy) {
        logCropResult("srcWidth=" + this.srcWidth + ", srcHeight=" + this.srcHeight + ", dstWidth=" + this.dstWidth + ", dstHeight=" + this.dstHeight,
                "drawProxy.getWidth()=" + drawProxy.getWidth() + ", drawProxy.getHeight()=" + drawProxy.getHeight());
        int newWidth;
        int newHeight;
        // An image exactly at source size takes the destination size as is, rounded to whole
        // pixels.
        if (drawProxy.getWidth() == this.srcWidth && drawProxy.getHeight() == this.srcHeight) {
            newWidth = MathKt.roundToInt(this.dstWidth);
            newHeight = MathKt.roundToInt(this.dstHeight);
        } else {
            // Axes swapped, for example: a source of 400×300 with dstWidth 150 and dstHeight 200
            // gives sw = 200/400 = 0.5 and sh = 150/300 = 0.5, so an 800×600 image yields
            // newHeight 400 and newWidth 300.
            if (this.flip) {
                float sw = this.dstHeight / this.srcWidth;
                float sh = this.dstWidth / this.srcHeight;
                logCropResult("isFlip=true, sw=" + sw + ", sh=" + sh);
                newHeight = MathKt.roundToInt(drawProxy.getWidth() * sw);
                newWidth = MathKt.roundToInt(drawProxy.getHeight() * sh);
            } else {
                // Example: a source of 400×300, a destination of 200×150 and an image of 800×600
                // give newWidth 800/400×200 = 400 and newHeight 600/300×150 = 300.
                newWidth = MathKt.roundToInt((float) drawProxy.getWidth() / this.srcWidth * this.dstWidth);
                newHeight = MathKt.roundToInt((float) drawProxy.getHeight() / this.srcHeight * this.dstHeight);
            }

            logCropResult("isFlip=" + this.flip + ", newWidth=" + newWidth + ", newHeight=" + newHeight);
        }

        // A square destination stays square after rounding. Both sides take the side of the axis
        // whose dst/src ratio is larger, so height wins when the width ratio is smaller. The
        // ratios use the source size, not the image size.
        if (this.dstWidth == this.dstHeight && newWidth != newHeight) {
            if (this.getWidthRatio() < this.getHeightRatio()) {
                newWidth = newHeight;
            } else {
                newHeight = newWidth;
            }
        }

        // Bitmap.createBitmap rejects a width or height of zero or less, so even a tiny scale
        // still yields at least a 1×1 bitmap.
        if (newWidth <= 0) {
            newWidth = 1;
        }

        if (newHeight <= 0) {
            newHeight = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // The canvas comes from CanvasUtils2 and goes back to it after drawing; only the bitmap
        // leaves this method, wrapped as the result.
        Canvas canvas = CanvasUtils2.obtainCanvas();
        canvas.setBitmap(bitmap);
        // Anti-aliasing and bitmap filtering smooth the scaled draw; mask 8 makes drawWithDefaults
        // pass after = true.
        drawWithDefaults(this, canvas, drawProxy, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG), false, 8, null);
        CanvasUtils2.recycleCanvas(canvas);
        return ImageWrapper.Companion.fromBitmap(bitmap);
    }

    // Logs under the crop tag while the logger's settings are pinned, then restores them
    private static void logCropResult(String... messages) {
        LogUtils2 logger = LogUtils2.INSTANCE;
        int depth = logger.getSettings().getDepth();
        int offset = logger.getSettings().getOffset();
        if (!logger.getSettings().isEnabled()) {
            return;
        }
        int savedDepth;
        int savedOffset;
        synchronized (logger.getSettings()) {
            savedDepth = logger.getSettings().getDepth();
            savedOffset = logger.getSettings().getOffset();
        }
        logger.getSettings().setDepth(depth);
        logger.getSettings().setOffset(offset);
        try {
            LogUtils2.log("CropResultOperate", "getCropResult", messages);
        } finally {
            synchronized (logger.getSettings()) {
                // Restores the saved values only if no other caller changed depth or offset during
                // the log call.
                if (logger.getSettings().getDepth() == depth && logger.getSettings().getOffset() == offset) {
                    logger.getSettings().setDepth(savedDepth);
                    logger.getSettings().setOffset(savedOffset);
                }
            }
        }
    }

    public final float getDstHeight() {
        return this.dstHeight;
    }

    public final float getDstWidth() {
        return this.dstWidth;
    }

    @NonNull2
    public final Matrix getMatrix() {
        return this.matrix;
    }

    /**
     * src holds the width in its high 32 bits and the height in its low 32, the packing Compose
     * IntSize uses; the result is packed the same way.
     */
    public final long scaleSize(long src) {
        int w = (int) (src >> 32);
        int h = (int) (src & 4294967295L);
        if (w == this.srcWidth && h == this.srcHeight) {
            return (long) MathKt.roundToInt(this.dstWidth) << 32 | (long) MathKt.roundToInt(this.dstHeight) & 4294967295L;
        } else {
            int newWidth;
            int newHeight;
            // Same arithmetic as cropBitmap, but without the square correction or the minimum of
            // 1, so a side can come out as 0.
            if (this.flip) {
                float sw = this.dstHeight / this.srcWidth;
                float sh = this.dstWidth / this.srcHeight;
                logCropResult("isFlip=true, sw=" + sw + ", sh=" + sh);
                newHeight = MathKt.roundToInt(w * sw);
                newWidth = MathKt.roundToInt(h * sh);
            } else {
                newWidth = MathKt.roundToInt((float) w / this.srcWidth * this.dstWidth);
                newHeight = MathKt.roundToInt((float) h / this.srcHeight * this.dstHeight);
            }

            return (long) newWidth << 32 | (long) newHeight & 4294967295L;
        }
    }

    public final float getHeightRatio() {
        return this.dstHeight / this.srcHeight;
    }

    /**
     * Returns the given matrix itself when the size equals the source size; otherwise it returns a
     * rescaled copy held in the shared cached matrix.
     */
    public final Matrix scaleMatrix(Matrix matrix, int w, int h) {
        if (this.srcWidth == w && this.srcHeight == h) {
            return matrix;
        } else {
            float sw = (float) this.srcWidth / w;
            float sh = (float) this.srcHeight / h;
            Matrix scaled = this.getCachedMatrix();
            scaled.set(matrix);
            // preScale then postScale gives inverse(S)·M·S with S = scale(sw, sh): image points
            // are shrunk into source space, mapped, then enlarged back. A source of 400×300 and an
            // image of 800×600 give sw = sh = 0.5, so a translation of 10 in the matrix becomes
            // 20.
            scaled.preScale(sw, sh);
            scaled.postScale(1.0F / sw, 1.0F / sh);
            return scaled;
        }
    }

    public final float getWidthRatio() {
        return this.dstWidth / this.srcWidth;
    }

    public final int getSrcHeight() {
        return this.srcHeight;
    }

    public final int getSrcWidth() {
        return this.srcWidth;
    }

    public final boolean getFlip() {
        return this.flip;
    }

    public final void setDstHeight(float dstHeight) {
        this.dstHeight = dstHeight;
    }

    public final void setDstWidth(float dstWidth) {
        this.dstWidth = dstWidth;
    }

    public final void setFlip(boolean flip) {
        this.flip = flip;
    }

    public final void setMatrix(@NonNull2 Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    @NonNull2
    public String toString() {
        Matrix matrix = this.matrix;
        int srcWidth = this.srcWidth;
        int srcHeight = this.srcHeight;
        float dstWidth = this.dstWidth;
        float dstHeight = this.dstHeight;
        return "CropResultOperate(matrix=" + matrix + ", srcWidth=" + srcWidth + ", srcHeight=" + srcHeight + ", dstWidth=" + dstWidth + ", dstHeight=" + dstHeight + ")";
    }

    public final void setSrcHeight(int srcHeight) {
        this.srcHeight = srcHeight;
    }

    public final void setSrcWidth(int srcWidth) {
        this.srcWidth = srcWidth;
    }
}
