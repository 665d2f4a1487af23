package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

/**
 * OneKeyBeautyRenderer's highlight/shadow stage: GPUImage's highlight-shadow filter as a
 * FilterControl, neutral at shadows 0 and highlights 1. The parameter ids it takes are not in the
 * tree, so it accepts none (reported); setParameter then changes nothing, as for any id the filter
 * does not support.
 */
public final class HighlightShadowGpuFilter extends GPUImageHighlightShadowFilter implements FilterControl {

    // GPUImage keeps its values private, so the filter keeps its own copies.
    private float shadows = 0.0f;
    private float highlights = 1.0f;

    public HighlightShadowGpuFilter() {
        super(0.0f, 1.0f);
    }

    @Override
    public void setShadows(float shadows) {
        this.shadows = shadows;
        super.setShadows(shadows);
    }

    @Override
    public void setHighlights(float highlights) {
        this.highlights = highlights;
        super.setHighlights(highlights);
    }

    @Override
    public boolean isChanged() {
        return shadows != 0.0f || highlights != 1.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        return false;
    }

    @Override
    public boolean setParameter(int filterCode, float value) {
        return false;
    }

    @Override
    public void reset() {
        if (shadows != 0.0f) {
            setShadows(0.0f);
        }
        if (highlights != 1.0f) {
            setHighlights(1.0f);
        }
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
