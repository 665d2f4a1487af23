/*
 * Builds a fixed GPUImage group that boosts saturation and then sharpens, and returns it from
 * getEffectFilter as the effect for the OffScreenBlendFilter base class. The group has no strength
 * input and is created once on first request.
 */
package com.ralbenex.newphotofix.controller.optimization.filter;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import unnamed.NonNull2;

/**
 * Saturation + Sharpen filter:
 * - Slight saturation boost
 * - Light sharpen
 */
@StabilityInferred(parameters = 0)
public final class SaturationSharpenFilter extends OffScreenBlendFilter {

    /**
     * Saturation runs before sharpening because the group renders filters in list order; 1.25 is
     * above the neutral saturation of 1.0.
     */
    public final Lazy<GPUImageFilter> lazyFilter = LazyKt.lazy(() -> {
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(1.25f);
        GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter(0.25f);

        return new GPUImageFilterGroup(CollectionsKt.listOf(saturation, sharpen));
    });

    public SaturationSharpenFilter() {
        super(4);
    }

    @NonNull2
    @Override
    public GPUImageFilter getEffectFilter() {
        // Every call returns the one group built by the lazy initializer.
        return lazyFilter.getValue();
    }

}
