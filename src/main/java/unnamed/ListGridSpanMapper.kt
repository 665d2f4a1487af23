/*
 * Turns an element-based span function into the index-based form a lazy grid asks for, looking up
 * the element at each index; an index outside the list throws.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.ralbenex.database.bean.StickersBean

class ListGridSpanMapper(
    private val function: (LazyGridItemSpanScope, StickersBean) -> GridItemSpan,
    private val list: List<StickersBean>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan { fun spanAt(it2: LazyGridItemSpanScope, it: Int): GridItemSpan { return function(it2, list[it]) }; override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan { return spanAt(p1, p2) } }
