/*
 * Contract that turns raw bytes into a Compose Painter, with both sides annotated non-null.
 */
package unnamed;

import androidx.compose.ui.graphics.painter.Painter;

public interface PainterDecoder {
    @NonNull2
    Painter decode(@NonNull2 byte[] bytes);
}
