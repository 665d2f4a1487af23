/*
 * Extends the GPUImage white balance filter so that temperature and tint can be read back. It
 * exposes them through FilterControl as parameters 400 and 401, with defaults of 5000 and 0.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

@StabilityInferred(parameters = 0)
public final class WhiteBalanceFilter extends GPUImageWhiteBalanceFilter implements FilterControl {
    public static final int stabilityFlags = 8;

    // GPUImage keeps its temperature and tint private, so the filter keeps its own copies.
    private float temperature = 5000.0f;
    private float tint = 0.0f;

    public WhiteBalanceFilter() {
        super(5000.0F, 0.0F);
    }

    @Override
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        super.setTemperature(temperature);
    }

    @Override
    public void setTint(float tint) {
        this.tint = tint;
        super.setTint(tint);
    }

    public float getTemperature() {
        return temperature;
    }

    public float getTint() {
        return tint;
    }

    @Override
    public boolean isChanged() {
        // Any difference from the defaults counts as a change.
        return getTemperature() != 5000.0f || getTint() != 0.0;
    }

    @Override
    public boolean supportsFilterType(int param) {
        return param == 400 || param == 401;
    }

    @Override
    public boolean setParameter(int param, float value) {
        // An unknown parameter returns false. A known one returns true even when its value already
        // matches, and its setter runs only when the value differs.
        if (param != 400) {
            if (param != 401) {
                return false;
            }
            if (getTint() != value) {
                setTint(value);
            }
        } else if (getTemperature() != value) {
            setTemperature(value);
        }
        return true;
    }

    @Override
    public void reset() {
        // Each value is reset only when it differs from its default, which skips redundant updates
        // to the filter.
        if (getTemperature() != 5000.0f) {
            setTemperature(5000.0f);
        }
        if (getTint() != 0.0) {
            setTint(0.0f);
        }
    }

    @Override
    public boolean shouldSkipRender() {
        return FilterControl.super.shouldSkipRender();
    }
}
