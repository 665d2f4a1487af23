/*
 * Maps an index to the function's result for that list element, used as lazy grid content-type
 * lookup.
 */
package unnamed

import com.ralbenex.database.bean.StickersBean

class ListContentTypeMapper(private val function: (StickersBean) -> Any?, private val list: List<StickersBean>) : (Int) -> Any? { fun mapContentTypeAt(it: Int): Any? { return function(list[it]) }; override fun invoke(p1: Int): Any? { return mapContentTypeAt(p1) } }
