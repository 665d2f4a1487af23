/*
 * Compose contract that draws puzzle content for a PuzzleViewModel at a given width in pixels;
 * $composer and $changed are the Compose runtime's parameters.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;

import com.ralbenex.puzzle.PuzzleViewModel;

import org.jetbrains.annotations.Nullable;

public interface PuzzleContent {

    @Composable
    void Render(@NonNull2 PuzzleViewModel vm, int widthPx, @Nullable Composer $composer, int $changed);

}
