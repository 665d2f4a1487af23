package unnamed;

import android.graphics.Bitmap;

import com.ralbenex.imgproc.ImgProc;

import org.jetbrains.annotations.NotNull;

/**
 * An inpainting effect that passes the image and mask bitmaps to the native Criminisi
 * exemplar-based routine and returns its int result; the mask renderer goes to the base class.
 */
public final class CriminisiInpaintEffect extends BaseEffect {

    public CriminisiInpaintEffect(@NotNull BrushMaskRenderer maskRenderer) {
        super(maskRenderer);
    }

    @Override
    public int inpaint(@NotNull Bitmap inputBitmap, @NotNull Bitmap maskBitmap) {
        return ImgProc.inpaintCriminisi(inputBitmap, maskBitmap);
    }

    @Override
    @NotNull
    public String toString() {
        return "CRIMINISI效果";
    }

}
