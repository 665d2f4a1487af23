/*
 * Three Compose colors built once from ARGB hex longs and returned by plain getters.
 */
package unnamed;

import androidx.compose.ui.graphics.ColorKt;

public final class ThemeColors {

    public static final long LIGHT_COLOR = ColorKt.Color(0xFF3D73FFL);
    /**
     * Its alpha byte 0x80 makes this color partly transparent, while the other two use 0xFF.
     */
    public static final long TRANSLUCENT_COLOR = ColorKt.Color(0x800F172AL);
    public static final long BLACK_COLOR = ColorKt.Color(0xFF000000L);

    public static long getLightColor() {
        return LIGHT_COLOR;
    }
    public static long getBlackColor() {
        return BLACK_COLOR;
    }

    public static long getTranslucentColor() {
        return TRANSLUCENT_COLOR;
    }
}
