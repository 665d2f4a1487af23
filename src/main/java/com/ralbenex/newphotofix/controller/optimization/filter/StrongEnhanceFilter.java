package com.ralbenex.newphotofix.controller.optimization.filter;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import unnamed.NonNull2;

/**
 * Strong enhance filter:
 * - Gamma slightly brighter
 * - Stronger saturation
 * - Sharpen
 */
@StabilityInferred(parameters = 0)
public final class StrongEnhanceFilter extends OffScreenBlendFilter {

    /**
     * Built once on first getEffectFilter call and reused afterwards. Kotlin's default lazy is
     * synchronized, so concurrent callers share one group.
     */
    public final Lazy<GPUImageFilter> lazyFilter = LazyKt.lazy(() -> {
        // Gamma below 1 brightens. A 0.5 channel becomes about 0.555.
        GPUImageGammaFilter gamma = new GPUImageGammaFilter(0.85f);
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(1.40f);
        GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter(0.50f);

        // The group runs filters in list order, so sharpening sees the image after gamma and
        // saturation.
        return new GPUImageFilterGroup(CollectionsKt.listOf(gamma, saturation, sharpen));
    });

    public StrongEnhanceFilter() {
        // Passed to OffScreenBlendFilter. Each subclass in this package passes its own value.
        super(5);
    }

    @NonNull2
    @Override
    public GPUImageFilter getEffectFilter() {
        return lazyFilter.getValue();
    }

}
