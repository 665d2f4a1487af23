package unnamed

import com.ralbenex.puzzle.render.PuzzleTouchRender

/** One step of the puzzle's undo history, applied to the touch renderer; release frees what it holds. */
interface RenderTask : KeyedStore<PuzzleTouchRender> {
    fun release()
}
