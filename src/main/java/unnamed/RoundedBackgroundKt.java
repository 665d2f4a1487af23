/*
 * Compose Modifier helpers that append a ChessBoardElement built from a radius, two colors and a
 * shape. The defaults variant swaps in preset values for arguments flagged in mask before
 * delegating.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;

public final class RoundedBackgroundKt {

    @NonNull
    public static Modifier roundedBackground(
            @NonNull Modifier mod,
            float radius,
            long color1,
            long color2,
            @NonNull Shape shape) {

        return mod.then(new ChessBoardElement(radius, color1, color2, shape, null));
    }

    public static Modifier roundedBackgroundDefaults(
            Modifier mod,
            float radius,
            long color1,
            long color2,
            Shape shape,
            int mask,
            Object marker) {
        // Bits 1, 2, 4 and 8 select radius, color1, color2 and shape. For example, mask 5 replaces
        // the radius with 10 dp and color2 with the darker gray, and keeps the given color1 and
        // shape.
        if ((mask & 1) != 0) {
            radius = Dp.constructor_impl(10f);
        }
        if ((mask & 2) != 0) {
            color1 = ColorKt.Color(0xFFE5E5E5L);
        }
        if ((mask & 4) != 0) {
            color2 = ColorKt.Color(0xFFA8A8A8L);
        }
        if ((mask & 8) != 0) {
            shape = RectangleShapeKt.getRectangleShape();
        }

        return RoundedBackgroundKt.roundedBackground(mod, radius, color1, color2, shape);
    }
}
