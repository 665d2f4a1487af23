/*
 * Wraps a bitmap and a sub-rectangle so the rectangle acts as a standalone image whose origin is
 * its top-left corner. The constructor checks that the rectangle lies inside the bitmap. draw,
 * toBitmap and crop then map region coordinates back to bitmap coordinates. Some results are the
 * wrapped bitmap itself rather than a copy, so changing them changes the shared bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import org.jetbrains.annotations.NotNull;

/**
 * A [BitmapSource] that exposes a rectangular region of a shared [Bitmap].
 */
public final class BitmapRegionSource implements BitmapSource {

    @NotNull
    public final Bitmap bitmap;

    @NotNull
    public final Rect rect;

    public BitmapRegionSource(@NotNull Bitmap bitmap, @NotNull Rect rect) {
        this.bitmap = bitmap;

        this.rect = rect;
        // Rejects regions that extend outside the bitmap, which keeps the createBitmap calls in
        // toBitmap and crop within the bitmap's pixels.
        if (rect.left < 0 || rect.top < 0 || rect.right > bitmap.getWidth() || rect.bottom > bitmap.getHeight()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public void draw(@NotNull Canvas canvas, @Nullable Paint paint) {
        // Source and target rectangles have the same size, so the region is copied 1:1 to the
        // canvas origin without scaling.
        Rect target = new Rect(0, 0, this.rect.width(), this.rect.height());
        canvas.drawBitmap(this.bitmap, this.rect, target, paint);
    }

    @Override
    public int getWidth() {
        return this.rect.width();
    }

    @Override
    public int getHeight() {
        return this.rect.height();
    }

    @Override
    public boolean isMatch(@NotNull Bitmap bitmap, int width, int height) {
        return BitmapSource.super.isMatch(bitmap, width, height);
    }

    @Override
    @NotNull
    public RectF rectF() {
        return BitmapSource.super.rectF();
    }

    @Override
    @NotNull
    public Rect getRect() {
        return BitmapSource.super.getRect();
    }

    /**
     * In-place fill if [target] matches the region size; otherwise returns [bitmap]
     * for full-size regions, or a fresh crop for sub-regions.
     */
    @Override
    @NotNull
    public Bitmap toBitmap(@Nullable Bitmap target) {
        if (target != null && target.getWidth() == this.rect.width() && target.getHeight() == this.rect.height()) {
            Canvas canvas = new Canvas(target);
            // CLEAR wipes the reused target first so its old pixels do not show through
            // transparent parts of the region.
            canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
            this.draw(canvas, null);
            return target;
        }

        // Because the constructor keeps the region inside the bitmap, a region the size of the
        // bitmap can only be the whole bitmap. The shared bitmap is returned, not a copy.
        if (this.rect.width() == this.bitmap.getWidth() && this.rect.height() == this.bitmap.getHeight()) {
            return this.bitmap;
        }

        // Example: a 100x100 bitmap with region (10,10)-(60,40) yields a new 50x30 bitmap starting
        // at pixel (10,10).
        Bitmap crop = Bitmap.createBitmap(
                this.bitmap,
                this.rect.left,
                this.rect.top,
                this.rect.width(),
                this.rect.height()
        );

        return crop;
    }

    /**
     * Nested crop relative to this region's origin. Returns [bitmap] when the crop
     * covers the whole bitmap; otherwise a new bitmap.
     */
    @Override
    @NotNull
    public Bitmap crop(@NotNull Rect rect) {
        // The crop rectangle is in region coordinates, so it must fit within the region's width
        // and height, not the bitmap's.
        if (!(rect.left >= 0 && rect.top >= 0 && rect.right <= this.rect.width() && rect.bottom <= this.rect.height())) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        if (rect.width() == this.bitmap.getWidth() && rect.height() == this.bitmap.getHeight()) {
            return this.bitmap;
        }

        // Adds the region origin. With the region at (10,20), crop (5,5)-(15,15) reads a 10x10
        // block from (15,25).
        Bitmap crop = Bitmap.createBitmap(
                this.bitmap,
                this.rect.left + rect.left,
                this.rect.top + rect.top,
                rect.width(),
                rect.height()
        );

        return crop;
    }
}
