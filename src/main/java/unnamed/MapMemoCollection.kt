/*
 * Memoizes block per collectionKey in collectionMap. A cached value is passed to verify and
 * returned. On a miss, a non-null block result is stored and returned, while null returns
 * defaultValue and is not cached.
 */
package unnamed

import com.ralbenex.database.bean.collection.CollectionBean

suspend fun CollectionBean.MapMemoCollection(
    collectionMap: MutableMap<Int, Any>,
    verify: (Any) -> Unit,
    defaultValue: Any?,
    block: suspend (CollectionBean) -> Any?
): Any? {

    val mapKey = collectionKey
    var mapValue: Any? = collectionMap[mapKey]

    if (null != mapValue) {
        verify(mapValue)
        return mapValue
    }

    mapValue = block(this)
    if (null != mapValue) {
        collectionMap[mapKey] = mapValue
        return mapValue
    }
    return defaultValue
}
