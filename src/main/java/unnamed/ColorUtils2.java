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
public class ColorUtils2 {
    /**
     * sRGB transfer function for inputs in 0..1. Example: 0.5 maps to about 0.214.
     */
    public static float toLinear(float value) {
        if (value <= 0.04045f) {
            return value / 12.92f;
        }
        return (float) Math.pow((value + 0.055f) / 1.055f, 2.4f);
    }

    public static float toSrgb(float c) {
        return c <= 0.0031308f ? c * 12.92f : (float) (1.055f * Math.pow(c, 1.0f / 2.4f) - 0.055f);
    }

    /**
     * Interpolates between two colors, blending the RGB channels in linear space.
     * 
     * @param ratio The portion of color2 to use; values at or below 0.0 give color1, at or above 1.0 give color2.
     * @param color1 The first color in the blend.
     * @param color2 The final color in the blend.
     * @return The blended color.
     */
    public static int blendColors(float ratio, int color1, int color2) {
        // Equal colors, or a ratio at or below 0, return color1 unchanged and skip rounding.
        if (color1 == color2 || ratio <= 0.0f) {
            return color1;
        }
        if (ratio >= 1.0f) {
            return color2;
        }

        // Extract color components
        float a1 = ((color1 >> 24) & 0xFF) / 255.0f;
        float r1 = ((color1 >> 16) & 0xFF) / 255.0f;
        float g1 = ((color1 >> 8) & 0xFF) / 255.0f;
        float b1 = (color1 & 0xFF) / 255.0f;

        float a2 = ((color2 >> 24) & 0xFF) / 255.0f;
        float r2 = ((color2 >> 16) & 0xFF) / 255.0f;
        float g2 = ((color2 >> 8) & 0xFF) / 255.0f;
        float b2 = (color2 & 0xFF) / 255.0f;

        // Convert to linear space
        r1 = toLinear(r1);
        g1 = toLinear(g1);
        b1 = toLinear(b1);
        r2 = toLinear(r2);
        g2 = toLinear(g2);
        b2 = toLinear(b2);

        // Blend in linear space
        float outA = a1 + (a2 - a1) * ratio;
        float outR = r1 + (r2 - r1) * ratio;
        float outG = g1 + (g2 - g1) * ratio;
        float outB = b1 + (b2 - b1) * ratio;

        // Convert back to sRGB
        outR = toSrgb(outR);
        outG = toSrgb(outG);
        outB = toSrgb(outB);

        // Convert to 8-bit values and combine
        int outA255 = Math.round(outA * 255.0f);
        int outR255 = Math.round(outR * 255.0f);
        int outG255 = Math.round(outG * 255.0f);
        int outB255 = Math.round(outB * 255.0f);

        // An alpha of 128 or more sets the sign bit, so opaque results are negative ints.
        return (outA255 << 24) | (outR255 << 16) | (outG255 << 8) | outB255;
    }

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
