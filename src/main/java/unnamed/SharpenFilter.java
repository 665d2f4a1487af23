package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

@StabilityInferred(parameters = 0)
public final class SharpenFilter extends GPUImageSharpenFilter implements FilterControl {

    public static final int stability = 8;

    // GPUImage keeps its sharpness private, so the filter keeps its own copy.
    private float sharpness = 0.0f;

    /**
     * Sharpness 0.0 is the neutral value that isChanged and reset compare against.
     */
    public SharpenFilter() {
        super(0.0f);
    }

    @Override
    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        super.setSharpness(sharpness);
    }

    public float getSharpness() {
        return sharpness;
    }

    @Override
    public boolean isChanged() {
        return getSharpness() != 0.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        // Code 406 is this filter's place among the adjustment ids 400..411 of OneKeyBeautyRenderer's chain.
        return filterCode == 406;
    }

    @Override
    public boolean setParameter(int filterCode, float sharpness) {
        if (!supportsFilterType(filterCode)) {
            return false;
        }
        if (getSharpness() != sharpness) {
            setSharpness(sharpness);
        }
        return true;
    }

    @Override
    public void reset() {
        if (getSharpness() == 0.0f) {
            return;
        }
        setSharpness(0.0f);
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
