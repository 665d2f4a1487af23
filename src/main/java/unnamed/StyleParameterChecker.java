/*
 * Decides whether a StyleParameter has any effect by scanning its groups and then each group's
 * filter parameters.
 */
package unnamed;

import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter;

import java.util.Collection;

public final class StyleParameterChecker {
    public static final boolean isActive(StyleParameter styleParameter) {
        return isActive$hasActiveFilter(styleParameter);
    }

    // True when a group with positive intensity holds a filter 100 or 200 with a non-zero range.
    public static final boolean isActive$hasActiveFilter(StyleParameter styleParameter) {
        Iterable<StyleParameter.GroupedParameter> groups = (Iterable) styleParameter.getGroupedParameters();
        // The isEmpty checks only short-circuit for collections; the loops below give the same
        // false answer for any empty iterable.
        if (groups instanceof Collection && ((Collection) groups).isEmpty()) {
            return false;
        }
        for (StyleParameter.GroupedParameter gp : groups) {
            // Groups at intensity 0 or below are ignored, whatever their filters hold.
            if (gp.getGroupIntensity() > 0.0f) {
                Iterable<StyleParameter.FilterParameter> params = (Iterable) gp.getParameters();
                if (params instanceof Collection && ((Collection) params).isEmpty()) {
                    continue;
                }
                for (StyleParameter.FilterParameter param : params) {
                    // Example: a group at intensity 0.5 holding paramId 100 with from 0 and to 0.3
                    // returns true. The same filter with both values at 0 is skipped, and so is
                    // paramId 150.
                    if ((param.getParamId() != 100 && param.getParamId() != 200)
                            || (param.getFromDisplayValue() == 0.0f && param.getToDisplayValue() == 0.0f)) {
                        continue;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
