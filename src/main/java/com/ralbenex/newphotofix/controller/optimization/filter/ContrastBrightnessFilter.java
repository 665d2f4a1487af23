package com.ralbenex.newphotofix.controller.optimization.filter;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import unnamed.NonNull2;

/**
 * Contrast + Brightness filter:
 * - Gamma lifts dark regions
 * - Slight contrast
 * - Slight brightness
 * - Very light sharpen
 */
@StabilityInferred(parameters = 0)
public final class ContrastBrightnessFilter extends OffScreenBlendFilter {

    /**
     * Typed as the group itself so getEffectFilter can return GPUImageFilterGroup rather than the plain
     * filter type.
     */
    public final Lazy<GPUImageFilterGroup> lazyFilter = LazyKt.lazy(() -> {
        // This is the strongest gamma lift of these filters. A 0.2 channel becomes about 0.41,
        // while 0 and 1 stay fixed.
        GPUImageGammaFilter gamma = new GPUImageGammaFilter(0.55f);
        GPUImageContrastFilter contrast = new GPUImageContrastFilter(1.09f);
        // Added to every channel on a 0 to 1 scale, which is roughly 2.5 out of 255.
        GPUImageBrightnessFilter brightness = new GPUImageBrightnessFilter(0.01f);
        GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter(0.3f);

        return new GPUImageFilterGroup(CollectionsKt.listOf(gamma, contrast, brightness, sharpen));
    });

    public ContrastBrightnessFilter() {
        super(3);
    }

    @NonNull2
    @Override
    public GPUImageFilterGroup getEffectFilter() {
        return lazyFilter.getValue();
    }
}
