package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

@StabilityInferred(parameters = 0)
public final class SaturationGpuFilter extends GPUImageSaturationFilter implements FilterControl {

    public static final int stability = 8;

    // GPUImage keeps its saturation private, so the filter keeps its own copy.
    private float saturation = 1.0f;

    /**
     * Saturation 1.0 is the neutral value that isChanged and reset compare against.
     */
    public SaturationGpuFilter() {
        super(1.0f);
    }

    @Override
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        super.setSaturation(saturation);
    }

    public float getSaturation() {
        return saturation;
    }

    @Override
    public boolean isChanged() {
        return getSaturation() != 1.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        // Code 405 is this filter's place among the adjustment ids 400..411 of OneKeyBeautyRenderer's chain.
        return filterCode == 405;
    }

    @Override
    public boolean setParameter(int filterCode, float saturation) {
        if (!supportsFilterType(filterCode)) {
            return false;
        }
        if (getSaturation() != saturation) {
            setSaturation(saturation);
        }
        return true;
    }

    @Override
    public void reset() {
        if (getSaturation() == 1.0f) {
            return;
        }
        setSaturation(1.0f);
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
