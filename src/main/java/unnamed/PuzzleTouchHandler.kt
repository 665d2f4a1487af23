package unnamed

import com.ralbenex.puzzle.PuzzleViewModel

/**
 * A puzzle controller as the editor screen drives it: the content it shows for the model, and
 * the screen's resume and pause.
 */
interface PuzzleTouchHandler {
    fun attach(model: PuzzleViewModel): PuzzleContent

    fun onResume()

    fun onPause()
}
