package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * OneKeyBeautyRenderer's saturation stage: GPUImage's saturation filter as a FilterControl, neutral at 1.0.
 * The parameter id it takes is not in the tree, so it accepts none (reported); setParameter then
 * changes nothing, as for any id the filter does not support.
 */
public final class SaturationGpuFilter extends GPUImageSaturationFilter implements FilterControl {

    // GPUImage keeps its saturation private, so the filter keeps its own copy.
    private float saturation = 1.0f;

    public SaturationGpuFilter() {
        super(1.0f);
    }

    @Override
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        super.setSaturation(saturation);
    }

    @Override
    public boolean isChanged() {
        return saturation != 1.0f;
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
        if (saturation != value) {
            setSaturation(value);
        }
        return true;
    }

    @Override
    public void reset() {
        if (saturation != 1.0f) {
            setSaturation(1.0f);
        }
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
