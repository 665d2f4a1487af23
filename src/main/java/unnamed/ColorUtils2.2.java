package unnamed;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IntRange;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;

import com.ralbenex.codeutils.AppUtils;

/**
 * 颜色工具类
 */
@StabilityInferred(parameters = 1)
public final class ColorUtils2 {
    public static final int $stable = 0;
    @NonNull2
    public static final ColorUtils2 INSTANCE = new ColorUtils2();

    @ColorInt
    public final int getColor(@ColorRes int colorRes) {
        // Resolves against the application context, so activity theme overrides do not apply.
        return ContextCompat.getColor(AppUtils.getApplication(), colorRes);
    }

    @ColorInt
    public final int withAlpha(@ColorInt int iColor, @IntRange(from = 0L, to = 255L) int opacity) {
        int argb_0 = iColor >> 24 & 255;
        // Scales the color's own alpha rather than replacing it, truncating: alpha 128 with
        // opacity 128 gives 128*128/255 = 64.
        int opacity_0 = opacity * argb_0 / 255;
        int argb_1 = iColor >> 16 & 255;
        int argb_2 = iColor >> 8 & 255;
        int argb_3 = iColor >> 0 & 255;
        return Color.argb(opacity_0, argb_1, argb_2, argb_3);
    }
}
