/*
 * Holds three fixed Compose colours as packed long values, created once when the class loads, with
 * static getters that return them.
 */
package unnamed;

import androidx.compose.ui.graphics.ColorKt;

public final class ColorPalette {
    public static final long paletteColorOne = ColorKt.Color(4281545523L);
    public static final long paletteColorTwo = ColorKt.Color(4288256409L);
    public static final long paletteColorThree = ColorKt.Color(4294309365L);

    public static final long getPaletteColorOne() {
        return paletteColorOne;
    }

    public static final long getPaletteColorTwo() {
        return paletteColorTwo;
    }

    public static final long getPaletteColorThree() {
        return paletteColorThree;
    }
}
