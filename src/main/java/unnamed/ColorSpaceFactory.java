/*
 * Builds a ColorSpace.Rgb by passing every argument unchanged to the platform constructor; the
 * last two floats fill its minimum and maximum value range.
 */
package unnamed;

import android.graphics.ColorSpace;

import java.util.function.DoubleUnaryOperator;

/**
 * ColorSpace.Rgb 构造兼容工厂
 */
public final class ColorSpaceFactory {
    //region public 方法

    public static ColorSpace.Rgb createRgbColorSpace(String name, float[] primaries,
                                                     float[] whitePoint, DoubleUnaryOperator oetf,
                                                     DoubleUnaryOperator eotf, float shadowLevel, float highlightLevel) {
        return new ColorSpace.Rgb(name, primaries, whitePoint, oetf, eotf, shadowLevel, highlightLevel);
    }
}
