package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

@StabilityInferred(parameters = 0)
public final class HighlightShadowGpuFilter extends GPUImageHighlightShadowFilter implements FilterControl {

    public static final int stability = 8;

    // GPUImage keeps its values private, so the filter keeps its own copies.
    private float shadows = 0.0f;
    private float highlights = 1.0f;

    /**
     * Shadows 0.0 and highlights 1.0 are the neutral values that isChanged and reset compare
     * against.
     */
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

    public float getShadows() {
        return shadows;
    }

    public float getHighlights() {
        return highlights;
    }

    @Override
    public boolean isChanged() {
        return getShadows() != 0.0f || getHighlights() != 1.0f;
    }

    @Override
    public boolean supportsFilterType(int filterCode) {
        // Code 407 selects shadows and 408 highlights, this filter's places among the adjustment
        // ids 400..411 of OneKeyBeautyRenderer's chain.
        return filterCode == 407 || filterCode == 408;
    }

    @Override
    public boolean setParameter(int filterCode, float value) {
        if (filterCode == 407) {
            if (getShadows() != value) {
                setShadows(value);
            }
            return true;
        }
        if (filterCode == 408) {
            if (getHighlights() != value) {
                setHighlights(value);
            }
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        if (getShadows() != 0.0f) {
            setShadows(0.0f);
        }
        if (getHighlights() != 1.0f) {
            setHighlights(1.0f);
        }
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
