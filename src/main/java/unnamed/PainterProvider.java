package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.painter.Painter;

public interface PainterProvider {
    /**
     * May return null, so callers need a fallback when no painter is produced.
     */
    @Composable
    @Nullable3
    Painter createPainter(@NonNull2 InputState inputState, @Nullable3 Composer composer, int i);

    boolean supports(@NonNull2 InputState inputState);
}
