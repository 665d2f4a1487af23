/*
 * Declares composable getters that each return a Compose State for one part of a component's look:
 * whether it is enabled, its shape, its content color and its border. Each getter takes the
 * current Composer and the changed flags passed down from the calling composable.
 */
package unnamed;

import androidx.compose.foundation.BorderStroke;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.Shape;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Composable style state of a component.
 */
public interface ComponentStyle {
    @Composable
    @NotNull
    State<Boolean> getEnabled(@Nullable Composer composer, int changed);

    @Composable
    @NotNull
    State<Shape> getShape(@Nullable Composer composer, int changed);

    @Composable
    @NotNull
    State<Color> getContentColor(@Nullable Composer composer, int changed);

    @Composable
    @NotNull
    State<BorderStroke> getBorder(@Nullable Composer composer, int changed);
}
