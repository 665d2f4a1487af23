package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

@StabilityInferred(parameters = 0)
public final class ContrastGpuFilter extends GPUImageContrastFilter implements FilterControl {

    public static final int stability = 8;

    /**
     * Contrast 1.0 is the neutral value that isContrastChanged and reset compare against.
     */
    public ContrastGpuFilter() {
        super(1.0f);
    }

    @Override
    public boolean isContrastChanged() {
        return getContrast() != 1.0f;
    }

    @Override
    public boolean isSupportedCode(int filterCode) {
        // Only code 404 is handled. applyContrast returns false for any other code and leaves the
        // filter unchanged.
        return filterCode == 404;
    }

    @Override
    public boolean applyContrast(int filterCode, float contrast) {
        if (!isSupportedCode(filterCode)) {
            return false;
        }
        if (getContrast() != contrast) {
            setContrast(contrast);
        }
        return true;
    }

    @Override
    public void reset() {
        if (getContrast() == 1.0f) {
            return;
        }
        setContrast(1.0f);
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
