package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;

/**
 * A piece of Compose UI that draws itself through render with the given Composer.
 */
public interface ComposableContent {
    @Composable
    void render(@NullableType Composer composer, int i);
}
