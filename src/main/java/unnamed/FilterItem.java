/*
 * Supplies the GPU filter for a filter layer. It asks the wrapped layout item for its filter when
 * that item is a FilterLayer, and otherwise falls back to a plain GPUImageFilter.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class FilterItem extends GpuImageFilterLayer {
    public static final int stabilityFlags = 8;

    public FilterItem(@NotNull StableLayoutItem item, boolean enabled, int orIndex) {
        super(item, enabled, orIndex);
    }

    @Override
    @NotNull
    public GPUImageFilter createGpuFilter() {
        StableLayoutItem item = getCollection();
        FilterLayer real = item instanceof FilterLayer ? (FilterLayer) item : null;
        if (real != null) {
            // A null result also falls through to the default filter, so the method never returns
            // null.
            GPUImageFilter filter = real.createAndUpdateFilter(null);
            if (filter != null) {
                return filter;
            }
        }
        GPUImageFilter gPUImageFilter = new GPUImageFilter();
        return gPUImageFilter;
    }
}
