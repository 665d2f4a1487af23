/*
 * An abstract effect source tied to FaceBeautyFilter2. It creates a fresh filter and narrows a
 * generic GPUImageFilter to that type. Teeth whitening is toggled while a filter is bound, and
 * subclasses supply hasChange.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public abstract class BeautifyFilterAdapter extends EffectSource<FaceBeautyFilter2> implements LayeredCache.ParcelCodec {
    public static final int $stable = 0;

    public abstract boolean hasChange();

    public boolean noChange() {
        return !hasChange();
    }

    public boolean isOnlyBeautifyImage() {
        return false;
    }

    @Override
    @NonNull2
    public FaceBeautyFilter2 createFilter() {
        return new FaceBeautyFilter2();
    }

    @Override
    @Nullable
    public FaceBeautyFilter2 castFilter(@NonNull2 GPUImageFilter gPUImageFilter) {
        // Any other filter type yields null rather than a cast failure.
        if (gPUImageFilter instanceof FaceBeautyFilter2) {
            return (FaceBeautyFilter2) gPUImageFilter;
        }
        return null;
    }

    @Override
    public void onBindFilter(@NonNull2 FaceBeautyFilter2 faceBeautyFilter2) {
        // Whitening follows isOnlyBeautifyImage, which is false unless a subclass overrides it.
        faceBeautyFilter2.setTeethWhitening(isOnlyBeautifyImage());
    }

    @Override
    public void onUnBindFilter(@NonNull2 FaceBeautyFilter2 faceBeautyFilter2) {
        // Unbinding always clears whitening, so a reused filter starts with it off.
        faceBeautyFilter2.setTeethWhitening(false);
    }

}
