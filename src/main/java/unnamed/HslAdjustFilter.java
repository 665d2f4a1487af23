/*
 * Adapts the GPUImage HSL filter to a generic parameter interface. setParamValue maps type 15, 16
 * or 17 to adjust type 0, 1 or 2, stores it, and passes the progress as a fraction to
 * changeHSLValue for the current color range.
 */
package unnamed;

import androidx.annotation.FloatRange;
import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHSLFilter;

/**
 * HSL 调整滤镜
 */
@StabilityInferred(parameters = 0)
public final class HslAdjustFilter extends GPUImageHSLFilter implements AdjustableFilter {
    public static final int stable = 8;
    /**
     * 14 is this filter's own type. setParamValue accepts only 15, 16 and 17, so type 14 passes
     * isParamSupported but logs a warning in setParamValue.
     */
    public final int filterType = 14;
    public int adjustType;
    /**
     * Changed only through setColorRange and 0 until then; it is read on every setParamValue.
     */
    public int colorRange;
    public HslAdjustFilter(){
    }

    public static void warmUp() {
    }

    public static void release() {
    }

    @Override
    public int getParamType() {
        return this.filterType;
    }

    /**
     * Percent to fraction: 50 becomes 0.5 and -100 becomes -1.
     */
    public float fromPercent(float f) {
        return f / 100.0f;
    }

    public float toPercent(float f) {
        return f * 100.0f;
    }

    /**
     * Ignores filterType and only divides by 100.
     */
    public float mapProgress(int filterType, @FloatRange(from = 0.0d) float progressPercent) {
        return fromPercent(progressPercent);
    }

    @Override
    public void setParamValue(int filterType, float progressPercent) {
        int adjustType2;
        if (filterType == 15) {
            adjustType2 = 0;
        } else if (filterType == 16) {
            adjustType2 = 1;
        } else if (filterType == 17) {
            adjustType2 = 2;
        } else {
            LogUtils2.w("HSLFilter", "setParamValue: unsupported type=" + filterType);
            return;
        }
        setAdjustType(adjustType2);
        // Example: type 16 with progress -30 stores adjust type 1 and passes -0.3 with the current
        // colorRange.
        changeHSLValue(getColorRange(), getAdjustType(), fromPercent(progressPercent));
    }

    @Override
    public boolean isParamSupported(int filterType) {
        return filterType == this.filterType || filterType == 15 || filterType == 16 || filterType == 17;
    }

    /**
     * Same division as mapProgress; filterType is not read.
     */
    public float mapValue(int filterType, @FloatRange(from = -100.0d, to = 100.0d) float progress) {
        return fromPercent(progress);
    }

    @NonNull2
    public GPUImageFilter getFilter() {
        return AdjustableFilter.super.createGpuFilter();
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
