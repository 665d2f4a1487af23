package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

@StabilityInferred(parameters = 0)
public final class BrightnessGpuFilter extends GPUImageBrightnessFilter implements FilterControl {

    public static final int stability = 8;

    // GPUImage keeps its brightness private, so the filter keeps its own copy.
    private float brightness = 0.0f;

    /**
     * Brightness 0.0 is the neutral value that isChanged and reset compare against.
     */
    public BrightnessGpuFilter() {
        super(0.0f);
    }

    @Override
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        super.setBrightness(brightness);
    }

    public float getBrightness() {
        return brightness;
    }

    @Override
    public boolean isChanged() {
        return getBrightness() != 0.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        // Code 403 is this filter's place among the adjustment ids 400..411 of OneKeyBeautyRenderer's chain.
        return filterCode == 403;
    }

    @Override
    public boolean setParameter(int filterCode, float brightness) {
        if (!supportsFilterType(filterCode)) {
            return false;
        }
        if (getBrightness() != brightness) {
            setBrightness(brightness);
        }
        return true;
    }

    @Override
    public void reset() {
        if (getBrightness() == 0.0f) {
            return;
        }
        setBrightness(0.0f);
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
