package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

/**
 * OneKeyBeautyRenderer's brightness stage: GPUImage's brightness filter as a FilterControl, neutral at 0.0.
 * The parameter id it takes is not in the tree, so it accepts none (reported); setParameter then
 * changes nothing, as for any id the filter does not support.
 */
public final class BrightnessGpuFilter extends GPUImageBrightnessFilter implements FilterControl {

    // GPUImage keeps its brightness private, so the filter keeps its own copy.
    private float brightness = 0.0f;

    public BrightnessGpuFilter() {
        super(0.0f);
    }

    @Override
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        super.setBrightness(brightness);
    }

    @Override
    public boolean isChanged() {
        return brightness != 0.0f;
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
        if (brightness != value) {
            setBrightness(value);
        }
        return true;
    }

    @Override
    public void reset() {
        if (brightness != 0.0f) {
            setBrightness(0.0f);
        }
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
