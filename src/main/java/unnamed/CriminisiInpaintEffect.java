package unnamed;

import android.graphics.Bitmap;

import com.ralbenex.imgproc.ImgProc;

public final class CriminisiInpaintEffect extends BaseEffect {

    public CriminisiInpaintEffect(@NotNullValue BrushMaskRenderer maskRenderer) {
        super(maskRenderer);
    }

    @Override
    public int inpaint(@NotNullValue Bitmap inputBitmap, @NotNullValue Bitmap maskBitmap) {
        return ImgProc.inpaintCriminisi(inputBitmap, maskBitmap);
    }

    @Override
    @NotNullValue
    public String toString() {
        return "CRIMINISI效果";
    }

}
