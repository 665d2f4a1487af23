package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

/**
 * OneKeyBeautyRenderer's exposure stage: GPUImage's exposure filter as a FilterControl, neutral at 0.0.
 * The parameter id it takes is not in the tree, so it accepts none (reported); setParameter then
 * changes nothing, as for any id the filter does not support.
 */
public final class ExposureGpuFilter extends GPUImageExposureFilter implements FilterControl {

    // GPUImage keeps its exposure private, so the filter keeps its own copy.
    private float exposure = 0.0f;

    public ExposureGpuFilter() {
        super(0.0f);
    }

    @Override
    public void setExposure(float exposure) {
        this.exposure = exposure;
        super.setExposure(exposure);
    }

    @Override
    public boolean isChanged() {
        return exposure != 0.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        return false;
    }

    @Override
    public boolean setParameter(int filterCode, float value) {
        if (!supportsFilterType(filterCode)) {
            return false;
        }
        if (exposure != value) {
            setExposure(value);
        }
        return true;
    }

    @Override
    public void reset() {
        if (exposure != 0.0f) {
            setExposure(0.0f);
        }
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
