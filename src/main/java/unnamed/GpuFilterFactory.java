package unnamed;

import android.graphics.Bitmap;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public final class GpuFilterFactory implements Fetcher2.Factory<AdjustParamSource> {
    @fgc
    public Bitmap bitmap;
    @gfc
    public final Lazy<OffScreenGLSurfaceHelper> glHelper = LazyKt.lazy(GpuFilterFactory::createGlHelper);
    @gfc
    public final Lazy<OffscreenFilter> renderer = LazyKt.lazy(GpuFilterFactory::createRenderer);

    @gfc
    @Override
    public Fetcher2 create(@gfc AdjustParamSource inputData, @gfc DecodeRequest options, @gfc d89 session) {
        // Passes the field's current bitmap, so a later setBitmap does not reach processors
        // already created. The Lazy holders are shared, not copied.
        return new BitmapFilterProcessor(inputData, bitmap, glHelper, renderer, session, options);
    }

    @fgc
    public final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The renderer is not touched, and the bitmap is only dropped, not recycled.
     */
    public final void release() {
        if (glHelper.isInitialized()) {
            glHelper.getValue().destroy();
        }
        bitmap = null;
    }

    public final void setBitmap(@fgc Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static final int STABILITY = 8;

    public static OffScreenGLSurfaceHelper createGlHelper() {
        return new OffScreenGLSurfaceHelper();
    }

    public static OffscreenFilter createRenderer() {
        return new OffscreenFilter(null, false, 3, null);
    }
}
