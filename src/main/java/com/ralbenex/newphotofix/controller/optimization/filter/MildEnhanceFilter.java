/*
 * Builds a fixed GPUImage chain of gamma, saturation and sharpen filters and returns it from
 * getEffectFilter as the effect for the OffScreenBlendFilter base class. The group is created on
 * first request and reused after that.
 */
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
 * Mild enhance filter:
 * - Subtle gamma
 * - Light saturation boost
 * - Sharpen for detail
 */
@StabilityInferred(parameters = 0)
public final class MildEnhanceFilter extends OffScreenBlendFilter {

    /**
     * The group renders its filters in list order, so gamma shifts tones before saturation and
     * sharpening act on that result; all values are constants with no strength input.
     */
    public final Lazy<GPUImageFilter> lazyFilter = LazyKt.lazy(() -> {
        GPUImageGammaFilter gamma = new GPUImageGammaFilter(0.95f);
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter(1.10f);
        GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter(0.95f);

        return new GPUImageFilterGroup(CollectionsKt.listOf(gamma, saturation, sharpen));
    });

    public MildEnhanceFilter() {
        super(7);
    }

    @NonNull2
    @Override
    public GPUImageFilter getEffectFilter() {
        // Each call after the first returns the same group instance, because the lazy value is
        // computed only once.
        return lazyFilter.getValue();
    }
}
