/*
 * Maps an index to the function's result for the list element at that index.
 */
package unnamed

import com.ralbenex.database.bean.StickersBean

class ListItemMapper(private val function: (StickersBean) -> Any?, private val list: List<StickersBean>) : (Int) -> Any? { fun mapItemAt(it: Int): Any? { return function(list[it]) }; override fun invoke(p1: Int): Any? { return mapItemAt(p1) } }
