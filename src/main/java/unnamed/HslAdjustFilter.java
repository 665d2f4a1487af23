package unnamed;

import androidx.annotation.FloatRange;
import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHSLFilter;

/**
 * HSL 调整滤镜
 */
@StabilityInferred(parameters = 0)
public final class HslAdjustFilter extends GPUImageHSLFilter implements AdjustFilterItem {
    public static final int stable = 8;
    /**
     * 14 is this filter's own type. setProgress accepts only 15, 16 and 17, so type 14 passes
     * isSupportedType but logs a warning in setProgress.
     */
    public final int filterType = 14;
    public int adjustType;
    public int colorRange;
    public HslAdjustFilter(){
    }

    public static void warmUp() {
    }

    public static void release() {
    }

    @Override
    public int getFilterType() {
        return this.filterType;
    }

    @Override
    public float fromPercent(float f) {
        return f / 100.0f;
    }

    @Override
    public float toPercent(float f) {
        return f * 100.0f;
    }

    @Override
    public float mapProgress(int filterType, @FloatRange(from = 0.0d) float progressPercent) {
        return AdjustFilterItem.super.mapProgress(filterType, progressPercent);
    }

    @Override
    public void setProgress(int filterType, float progressPercent) {
        int adjustType2;
        // 15, 16 and 17 map to HSL adjust types 0, 1 and 2.
        if (filterType == 15) {
            adjustType2 = 0;
        } else if (filterType == 16) {
            adjustType2 = 1;
        } else if (filterType == 17) {
            adjustType2 = 2;
        } else {
            LogUtils2.w("HSLFilter", "setProgress: unsupported type=" + filterType);
            return;
        }
        setAdjustType(adjustType2);
        // The current colorRange is applied, so setColorRange must be called before this for the
        // change to hit the intended range.
        changeHSLValue(getColorRange(), getAdjustType(), fromPercent(progressPercent));
    }

    @Override
    public boolean isSupportedType(int filterType) {
        return filterType == this.filterType || filterType == 15 || filterType == 16 || filterType == 17;
    }

    @Override
    public float mapValue(int filterType, @FloatRange(from = -100.0d, to = 100.0d) float progress) {
        return AdjustFilterItem.super.mapValue(filterType, progress);
    }

    @Override
    @NonNull2
    public GPUImageFilter getFilter() {
        return AdjustFilterItem.super.getFilter();
    }

    public final int getAdjustType() {
        return this.adjustType;
    }

    public final int getColorRange() {
        return this.colorRange;
    }

    public final void setAdjustType(int i) {
        this.adjustType = i;
    }

    public final void setColorRange(int i) {
        this.colorRange = i;
    }
}
