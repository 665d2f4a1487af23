/*
 * Supplies a red-eye GPU filter whose radius proportion follows the 0–100 strength value, so the
 * slider scales the corrected area.
 */
package com.ralbenex.newphotofix.controller.optimization.filter;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRedEyeFilter;

import unnamed.LogUtils2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class EyeOptimizationFilter extends OptimizationFilter<GPUImageRedEyeFilter> {

    public EyeOptimizationFilter() {
        super(2);

    }

    @NonNull2
    @Override
    public GPUImageRedEyeFilter createFilter() {
        return new GPUImageRedEyeFilter();
    }

    @Override
    public void applyStrength(@NonNull2 GPUImageRedEyeFilter filter, float strength) {
        LogUtils2.logError("EyeOptimizationFilter", "onStrengthChanged: " + strength);
        // Divides by 100, so strength 100 gives a proportion of 1.0 and 50 gives 0.5.
        filter.setRadiusProportion(strength / 100f);
    }
}
