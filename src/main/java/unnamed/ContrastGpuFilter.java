package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

@StabilityInferred(parameters = 0)
public final class ContrastGpuFilter extends GPUImageContrastFilter implements FilterControl {

    public static final int stability = 8;

    // GPUImage keeps its contrast private, so the filter keeps its own copy.
    private float contrast = 1.0f;

    /**
     * Contrast 1.0 is the neutral value that isChanged and reset compare against.
     */
    public ContrastGpuFilter() {
        super(1.0f);
    }

    @Override
    public void setContrast(float contrast) {
        this.contrast = contrast;
        super.setContrast(contrast);
    }

    public float getContrast() {
        return contrast;
    }

    @Override
    public boolean isChanged() {
        return getContrast() != 1.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        // Only code 404 is handled. setParameter returns false for any other code and leaves the
        // filter unchanged.
        return filterCode == 404;
    }

    @Override
    public boolean setParameter(int filterCode, float contrast) {
        if (!supportsFilterType(filterCode)) {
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
