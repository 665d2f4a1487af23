/*
 * Turns a Preset into a BitmapFilterProcessor for Coil, handing each one the current bitmap and
 * the same two lazily built GPU objects. The off-screen GL helper and the filter group are created
 * on first use and then shared by every fetcher from this factory. release destroys the GL helper
 * only if it was ever built, so it never creates one just to destroy it, and drops the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;

import coil3.ImageLoader;
import coil3.fetch.Fetcher;
import coil3.request.Options;

import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper;

import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public final class GpuFilterFactory implements Fetcher.Factory<Preset> {
    @Nullable
    public Bitmap bitmap;
    @NonNull
    public final Lazy<OffScreenGLSurfaceHelper> glHelper = LazyKt.lazy(GpuFilterFactory::createGlHelper);
    @NonNull
    public final Lazy<AdjustFilterGroup> renderer = LazyKt.lazy(GpuFilterFactory::createRenderer);

    @NonNull
    @Override
    public Fetcher create(@NonNull Preset inputData, @NonNull Options options, @NonNull ImageLoader session) {
        // The bitmap reference is read at this moment, so a later setBitmap does not reach
        // fetchers already created.
        return new BitmapFilterProcessor(inputData, bitmap, glHelper, renderer, session, options);
    }

    @Nullable
    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void release() {
        if (glHelper.isInitialized()) {
            glHelper.getValue().destroy();
        }
        bitmap = null;
    }

    public final void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static final int STABILITY = 8;

    public static OffScreenGLSurfaceHelper createGlHelper() {
        return new OffScreenGLSurfaceHelper();
    }

    public static AdjustFilterGroup createRenderer() {
        return new AdjustFilterGroup();
    }
}
