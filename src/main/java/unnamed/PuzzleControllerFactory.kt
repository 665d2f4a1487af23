/*
 * Builds and caches the puzzle editor's tool controllers by type number. create delegates to
 * createController, which looks the type up in a map and only on a miss builds the matching
 * controller. Each controller gets the ControllerSource at that index and the shared touch render.
 * The source list is made lazily by loadTemplates on the first build.
 */
package unnamed

import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.controller.BaseController
import com.ralbenex.puzzle.controller.background.BackgroundController
import com.ralbenex.puzzle.controller.border.BorderController
import com.ralbenex.puzzle.controller.filter.FilterController
import com.ralbenex.puzzle.controller.layout.LayoutController
import com.ralbenex.puzzle.controller.ratio.RatioController
import com.ralbenex.puzzle.render.PuzzleTouchRender

/**
 * The puzzle editor's tools in navigation order (layout, ratio, border, background, filters).
 * Each type's controller is made once and kept, so switching back finds it already started.
 */
class PuzzleControllerFactory(private val render: PuzzleTouchRender) : ControllerFactory3 {

    /**
     * Lazy, so the sources, which hold a reference to this factory, are created only when the
     * first controller is requested.
     */
    private val sources by lazy { loadTemplates() }

    private val controllers = HashMap<Int, BaseController>()

    override fun create(type: Int): BaseController = createController(type)

    fun createController(type: Int): BaseController = controllers.getOrPut(type) {
        // Indexed by type, so loadTemplates must list types 0 to 4 in that order. A type outside
        // 0..4 throws an index exception here, and getOrPut then stores nothing.
        val source = sources[type]
        when (type) {
            0 -> LayoutController(source, render)
            1 -> RatioController(source, render)
            2 -> BorderController(source, render)
            3 -> BackgroundController(source, render)
            4 -> FilterController(source, render)
            else -> throw IllegalArgumentException("No puzzle controller of type $type")
        }
    }

    /**
     * Public and uncached: each call builds fresh sources, while the factory itself reads only its
     * lazy copy.
     */
    fun loadTemplates(): List<ControllerSource> = listOf(
        ControllerSource(this, 0, R.string.layout, R.drawable.ic_puzzle_layout),
        ControllerSource(this, 1, R.string.ratio, R.drawable.ic_puzzle_ratio),
        ControllerSource(this, 2, R.string.border, R.drawable.ic_puzzle_border),
        ControllerSource(this, 3, R.string.background, R.drawable.ic_puzzle_background),
        ControllerSource(this, 4, R.string.filters, R.drawable.ic_puzzle_filter),
    )
}
