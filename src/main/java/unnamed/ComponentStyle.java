package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.Shape;

/**
 * Composable style state of a component.
 */
public interface ComponentStyle {
    /**
     * Getters return State, so composables that read value recompose when it changes. changed is
     * the Compose change mask passed through.
     */
    @Composable
    @NotNull2
    State<Boolean> getEnabled(@Nullable3 Composer composer, int changed);

    @Composable
    @NotNull2
    State<Shape> getShape(@Nullable3 Composer composer, int changed);

    @Composable
    @NotNull2
    State<Color> getContentColor(@Nullable3 Composer composer, int changed);

    @Composable
    @NotNull2
    State<BorderStroke> getBorder(@Nullable3 Composer composer, int changed);
}
