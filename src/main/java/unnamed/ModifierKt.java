/*
 * Compose Modifier extensions that append custom elements. sizeIn, widthIn and heightIn add a
 * FillConstraintElement built from two ratio floats and two Dp maximums. alignBy and alignDynamic
 * add a wrap-content element from either a fixed ratio or a float supplier, plus an alignment.
 * Each $default variant fills omitted arguments from a bitmask, one bit per optional parameter in
 * declaration order, then calls the real function. The defaults are a ratio of 1, an unspecified
 * Dp maximum and a centered alignment.
 */
package unnamed;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import kotlin.jvm.functions.Function0;

public final class ModifierKt {
    public static Modifier sizeIn$default(
            Modifier modifier, float minWidthRatio, float minHeightRatio, float maxWidth, float maxHeight, int mask, Object marker) {
        float resolvedMaxWidth;
        float resolvedMaxHeight;
        // Bit 1 is minWidthRatio, 2 minHeightRatio, 4 maxWidth, 8 maxHeight; e.g. mask 12 keeps
        // both ratios as passed and makes both maximums Dp.Unspecified.
        if ((mask & 1) != 0) {
            minWidthRatio = 1.0f;
        }
        if ((mask & 2) != 0) {
            minHeightRatio = 1.0f;
        }
        if ((mask & 4) != 0) {
            resolvedMaxWidth = Dp.Companion.getUnspecified_D9Ej5fM();
        } else {
            resolvedMaxWidth = maxWidth;
        }
        if ((mask & 8) != 0) {
            resolvedMaxHeight = Dp.Companion.getUnspecified_D9Ej5fM();
        } else {
            resolvedMaxHeight = maxHeight;
        }
        return sizeIn(modifier, minWidthRatio, minHeightRatio, resolvedMaxWidth, resolvedMaxHeight);
    }

    @NonNull2
    public static final Modifier sizeIn(@NonNull2 Modifier $this$sizeIn, float minWidthRatio, float minHeightRatio, float maxWidth, float maxHeight) {
        // getClass() throws NullPointerException on a null receiver before any element is built.
        $this$sizeIn.getClass();
        return $this$sizeIn.then(new FillConstraintElement(minWidthRatio, minHeightRatio, maxWidth, maxHeight, null));
    }

    public static Modifier heightIn$default(Modifier modifier, float minHeightRatio, float maxHeight, int mask, Object marker) {
        float resolvedMaxHeight;
        if ((mask & 1) != 0) {
            minHeightRatio = 1.0f;
        }
        if ((mask & 2) != 0) {
            resolvedMaxHeight = Dp.Companion.getUnspecified_D9Ej5fM();
        } else {
            resolvedMaxHeight = maxHeight;
        }
        return heightIn(modifier, minHeightRatio, resolvedMaxHeight);
    }

    @NonNull2
    public static final Modifier heightIn(@NonNull2 Modifier $this$heightIn, float minHeightRatio, float maxHeight) {
        $this$heightIn.getClass();
        float unspecified = Dp.Companion.getUnspecified_D9Ej5fM();
        // Width uses ratio 1 and an unspecified maximum, so heightIn(m, r, h) builds the same
        // element as sizeIn(m, 1f, r, Unspecified, h).
        return $this$heightIn.then(new FillConstraintElement(1.0f, minHeightRatio, unspecified, maxHeight, null));
    }

    public static Modifier widthIn$default(Modifier modifier, float minWidthRatio, float maxWidth, int mask, Object marker) {
        float resolvedMaxWidth;
        if ((mask & 1) != 0) {
            minWidthRatio = 1.0f;
        }
        if ((mask & 2) != 0) {
            resolvedMaxWidth = Dp.Companion.getUnspecified_D9Ej5fM();
        } else {
            resolvedMaxWidth = maxWidth;
        }
        return widthIn(modifier, minWidthRatio, resolvedMaxWidth);
    }

    @NonNull2
    public static final Modifier widthIn(@NonNull2 Modifier $this$widthIn, float minWidthRatio, float maxWidth) {
        $this$widthIn.getClass();
        float unspecified = Dp.Companion.getUnspecified_D9Ej5fM();
        // Mirror of heightIn, equivalent to sizeIn(m, r, 1f, w, Unspecified).
        return $this$widthIn.then(new FillConstraintElement(minWidthRatio, 1.0f, maxWidth, unspecified, null));
    }

    public static Modifier alignBy$default(Modifier modifier, float ratio, Alignment alignment, int mask, Object marker) {
        // Only bit 2 is checked, so ratio is always taken as passed; alignment defaults to center.
        if ((mask & 2) != 0) {
            alignment = Alignment.Companion.getCenter();
        }
        return alignBy(modifier, ratio, alignment);
    }

    @NonNull2
    public static final Modifier alignBy(@NonNull2 Modifier $this$alignBy, float ratio, @NonNull2 Alignment alignment) {
        $this$alignBy.getClass();
        alignment.getClass();
        return $this$alignBy.then(new WrapContentAspectRatioElement(ratio, alignment));
    }

    public static Modifier alignDynamic$default(Modifier modifier, Alignment alignment, Function0 function0, int mask, Object marker) {
        // Bit 1 defaults the alignment to center; the factor supplier has no default.
        if ((mask & 1) != 0) {
            alignment = Alignment.Companion.getCenter();
        }
        return alignDynamic(modifier, alignment, function0);
    }

    @NonNull2
    public static final Modifier alignDynamic(@NonNull2 Modifier $this$alignDynamic, @NonNull2 Alignment alignment, @NonNull2 Function0<Float> getFactor) {
        $this$alignDynamic.getClass();
        alignment.getClass();
        getFactor.getClass();
        // getFactor is passed on without being invoked, so no factor value is read here.
        return $this$alignDynamic.then(new WrapContentAspectRatioElement2(getFactor, alignment));
    }
}
