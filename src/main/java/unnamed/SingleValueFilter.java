/*
 * Adjustment item that keeps a single value, with 0 as the neutral value that hasChanges and reset
 * use. setValue stores the given number as it is, whatever the type, and the filter and display
 * conversions both return their input unchanged, so stored, filter and display values are the same
 * number. Any type is accepted, and the remaining methods fall back to the interface defaults.
 */
package unnamed;

import androidx.annotation.FloatRange;
import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@StabilityInferred(parameters = 0)
public final class SingleValueFilter extends GPUImageFilter implements AdjustFilterItem {

    public static final int stability = 8;

    public float value = 0f;

    @Override
    public boolean hasChanges() {
        return value != 0.0f;
    }

    @Override
    public boolean supportsType(int type) {
        return true;
    }

    @Override
    public float percentToValue(int type, @FloatRange(from = -100.0, to = 100.0) float percent) {
        return AdjustFilterItem.super.percentToValue(type, percent);
    }

    @Override
    public int getValueScale() {
        return AdjustFilterItem.super.getValueScale();
    }

    @Override
    public float scaleValue(int type, @FloatRange(from = 0.0) float amount) {
        return AdjustFilterItem.super.scaleValue(type, amount);
    }

    @Override
    @NonNull2
    public GPUImageFilter getFilter() {
        return AdjustFilterItem.super.getFilter();
    }

    @Override
    public float toFilterValue(float value) {
        return value;
    }

    @Override
    public float toDisplayValue(float value) {
        return value;
    }

    @Override
    public void setValue(int type, float percent) {
        // No clamping or conversion: a percent of 150 is stored as 150.
        value = percent;
    }

    @Override
    public void reset() {
        value = 0f;
    }
}
