/*
 * Builds Painters for input states it supports. The supports method tells callers whether this
 * provider handles a given InputState, and createPainter returns a Painter or null.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;
import org.jetbrains.annotations.Nullable;

public interface PainterProvider {
    @Composable
    @Nullable
    Painter createPainter(@NonNull2 InputState inputState, @Nullable Composer composer, int i);

    boolean supports(@NonNull2 InputState inputState);
}
