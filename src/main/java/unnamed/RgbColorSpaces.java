/*
 * A static factory that builds an android.graphics.ColorSpace.Rgb from a name, primaries, a white
 * point and transfer parameters.
 */
package unnamed;

import android.graphics.ColorSpace;

public final class RgbColorSpaces {
    public static ColorSpace.Rgb createRgbColorSpace(String str, float[] primaries, float[] whitePoint, ColorSpace.Rgb.TransferParameters transferParameters) {
        return new ColorSpace.Rgb(str, primaries, whitePoint, transferParameters);
    }
}
