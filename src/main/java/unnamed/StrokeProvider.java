/*
 * Returns a non-null Compose Stroke built from a thickness and another Stroke.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.compose.ui.graphics.drawscope.Stroke;

public interface StrokeProvider {
    @NonNull
    Stroke getStroke(int thickness, @NonNull Stroke offsetStroke);
}
