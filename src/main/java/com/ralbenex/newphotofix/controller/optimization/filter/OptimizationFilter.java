/*
 * Base for adjustable GPU filters: subclasses build the filter and map a 0–100 strength onto it.
 * The filter is built lazily with the current strength applied, later setStrength calls push
 * changes onto that same instance, and a strength of zero marks it inactive.
 */
package com.ralbenex.newphotofix.controller.optimization.filter;

import androidx.annotation.FloatRange;
import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public abstract class OptimizationFilter<T extends GPUImageFilter> {

    public final int type;

    /**
     * Reads this.strength at creation time, so the new filter starts at the current value, 100 by
     * default.
     */
    public final Lazy<T> filterLazy = LazyKt.lazy(() -> {
        T filter = createFilter();
        applyStrength(filter, this.strength);
        return filter;
    });

    public float strength = 100f;

    public OptimizationFilter(int type) {
        this.type = type;
    }

    public final @NonNull2 T getFilter() {
        return getFilterInstance();
    }

    public final T getFilterInstance() {
        return filterLazy.getValue();
    }

    public final float getStrength() {
        return strength;
    }

    public final boolean isActive() {
        return strength != 0f;
    }

    public final int getType() {
        return type;
    }

    public final void setStrength(@FloatRange(from = 0.0, to = 100.0) float strength) {
        // Equal values return early and skip applyStrength; the field is updated before
        // getFilterInstance, so a first call creates the filter with the new value and applies it
        // again.
        if (this.strength == strength) return;

        this.strength = strength;
        applyStrength(getFilterInstance(), strength);
    }

    @NonNull2
    abstract public T createFilter();

    abstract public void applyStrength(@NonNull2 T filter, float strength);

}
