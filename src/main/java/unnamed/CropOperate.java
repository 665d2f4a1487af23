/*
 * Wraps a CropResult and forwards every crop and draw request to it, holding no state beyond that
 * one reference. draw, cropTo and cropImage all end in base.cropBitmap and give the same result
 * for the same bitmap, while drawCrop paints through base.draw onto a canvas. The scale getters
 * read base's ratios on each call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class CropOperate
implements DrawState {
    public static final int STABILITY_BITS = CropResult.$stable;
    @NonNull2
    public final CropResult base;

    public CropOperate(@NonNull2 CropResult base) {
        this.base = base;
    }

    /**
     * Fills in a default for flag before drawing: bit 8 of mask replaces the caller's flag with
     * true. With mask 8 or 9 the draw uses true; with mask 0 it keeps whatever flag the caller
     * passed.
     */
    public static void drawCropDefaults(CropOperate operate, Canvas canvas, ImageWrapper bitmap, Paint paint, boolean flag, int mask, Object object) {
        if ((mask & 8) != 0) {
            flag = true;
        }
        operate.drawCrop(canvas, bitmap, paint, flag);
    }

    @Override
    @NonNull2
    public ImageWrapper draw(@NonNull2 PaintResources resources, @NonNull2 ImageWrapper bitmap) {
        return this.base.cropBitmap(bitmap);
    }

    @NonNull2
    public final ImageWrapper cropTo(@NonNull2 ImageWrapper bitmap) {
        return this.cropImage(bitmap);
    }

    @Override
    public void recycle() {
    }

    public final void drawCrop(@NonNull2 Canvas canvas, @NonNull2 ImageWrapper bitmap, @Nullable Paint paint, boolean flag) {
        this.base.draw(canvas, bitmap, paint, flag);
    }

    @NonNull2
    public final CropResult getBase() {
        return this.base;
    }

    @NonNull2
    public final ImageWrapper cropImage(@NonNull2 ImageWrapper bitmap) {
        return this.base.cropBitmap(bitmap);
    }

    /**
     * Read from base on every call, so toString reports the ratios at the moment it runs.
     */
    public final float getScaleHeight() {
        return this.base.getHeightRatio();
    }

    public final float getScaleWidth() {
        return this.base.getWidthRatio();
    }

    @Override
    @NonNull2
    public String toString() {
        CropResult cropResult = this.base;
        float scaleWidth = this.getScaleWidth();
        float scaleHeight = this.getScaleHeight();
        return "CropOperate(base=" + cropResult + ", scaleWidth=" + scaleWidth + ", scaleHeight=" + scaleHeight + ")";
    }
}
