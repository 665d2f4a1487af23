/*
 * Builds a GPUImage filter for the item held by this selection state.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 滤镜图层
 */
@StabilityInferred(parameters = 0)
public class GpuImageFilterLayer extends CollectionSelectionState {
    public static final int STABILITY_FLAGS = 8;

    public GpuImageFilterLayer(@NonNull StableLayoutItem data, boolean isScroll, int position) {
        super(data, isScroll, position);
    }

    /**
     * A FilterLayer item is asked to create and update its filter with a null argument; any other
     * item type, or a null result, yields a plain GPUImageFilter, so the result is never null.
     */
    @NonNull
    public GPUImageFilter createGpuFilter() {
        StableLayoutItem filterData = this.getCollection();

        FilterLayer filterItem = filterData instanceof FilterLayer ? (FilterLayer) filterData : null;

        GPUImageFilter gpuFilter = filterItem != null ? filterItem.createAndUpdateFilter(null) : null;

        return gpuFilter != null ? gpuFilter : new GPUImageFilter();

    }
}
