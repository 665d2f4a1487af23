package unnamed

import androidx.compose.runtime.Composable
import com.ralbenex.puzzle.PuzzleViewModel

/**
 * A controller's panel content. The Kotlin form of PuzzleContent.java, which spells out the
 * compiler's composer parameters; the Java file stays in the tree, out of the build.
 */
interface PuzzleContent {

    /**
     * widthPx is in pixels.
     */
    @Composable
    fun Render(vm: PuzzleViewModel, widthPx: Int)
}
