package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

@StabilityInferred(parameters = 0)
public final class ExposureGpuFilter extends GPUImageExposureFilter implements FilterControl {

    public static final int stability = 8;

    // GPUImage keeps its exposure private, so the filter keeps its own copy.
    private float exposure = 0.0f;

    /**
     * Exposure 0.0 is the neutral value that isChanged and reset compare against.
     */
    public ExposureGpuFilter() {
        super(0.0f);
    }

    @Override
    public void setExposure(float exposure) {
        this.exposure = exposure;
        super.setExposure(exposure);
    }

    public float getExposure() {
        return exposure;
    }

    @Override
    public boolean isChanged() {
        return getExposure() != 0.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        // Code 402 is this filter's place among the adjustment ids 400..411 of OneKeyBeautyRenderer's chain.
        return filterCode == 402;
    }

    @Override
    public boolean setParameter(int filterCode, float exposure) {
        if (!supportsFilterType(filterCode)) {
            return false;
        }
        if (getExposure() != exposure) {
            setExposure(exposure);
        }
        return true;
    }

    @Override
    public void reset() {
        if (getExposure() == 0.0f) {
            return;
        }
        setExposure(0.0f);
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
