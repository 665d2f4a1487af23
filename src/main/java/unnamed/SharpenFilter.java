package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * OneKeyBeautyRenderer's sharpen stage: GPUImage's sharpen filter as a FilterControl, neutral at 0.0.
 * The parameter id it takes is not in the tree, so it accepts none (reported); setParameter then
 * changes nothing, as for any id the filter does not support.
 */
public final class SharpenFilter extends GPUImageSharpenFilter implements FilterControl {

    // GPUImage keeps its sharpness private, so the filter keeps its own copy.
    private float sharpness = 0.0f;

    public SharpenFilter() {
        super(0.0f);
    }

    @Override
    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        super.setSharpness(sharpness);
    }

    @Override
    public boolean isChanged() {
        return sharpness != 0.0f;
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
        if (sharpness != value) {
            setSharpness(value);
        }
        return true;
    }

    @Override
    public void reset() {
        if (sharpness != 0.0f) {
            setSharpness(0.0f);
        }
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
