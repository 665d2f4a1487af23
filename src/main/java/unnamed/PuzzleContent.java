package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;

import com.ralbenex.puzzle.PuzzleViewModel;

public interface PuzzleContent {

    /**
     * widthPx is in pixels. $composer and $changed are supplied by the Compose runtime.
     */
    @Composable
    void Render(@NonNull2 PuzzleViewModel vm, int widthPx, @Nullable3 Composer $composer, int $changed);

}
