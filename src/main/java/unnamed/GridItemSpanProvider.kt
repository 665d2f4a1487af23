/*
 * Adapts a per-item span lambda to the lazy grid's (scope, index) span callback by looking up
 * items[index], which may be null, and passing it to the provider in the same scope.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridItemSpanProvider(
    private val provider: LazyGridItemSpanScope.(item: StyleParameterState?) -> GridItemSpan,
    private val items: MutableList<StyleParameterState?>,
): (LazyGridItemSpanScope, Int) -> GridItemSpan {
    fun spanOf(
        gridScope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = provider(gridScope, items[index])

    override fun invoke(p1: LazyGridItemSpanScope, p2: Int) = spanOf(p1, p2)

}
