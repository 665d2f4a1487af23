/*
 * Memoizes block per collectionKey in a SparseArray. A stored value is verified and returned;
 * otherwise a non-null block result is put and returned. A null result yields defaultValue, so
 * block runs again next time.
 */
package unnamed

import android.util.SparseArray
import com.ralbenex.database.bean.collection.CollectionBean

suspend fun CollectionBean.SparseMemoCollection(
    collectionSparse: SparseArray<Any>,
    verify: (Any) -> Unit,
    defaultValue: Any?,
    block: suspend (CollectionBean) -> Any?
): Any? {

    val mapKey = collectionKey
    var mapValue: Any? = collectionSparse.get(mapKey)

    if (null != mapValue) {
        verify(mapValue)
        return mapValue
    }

    mapValue = block(this)
    if (null != mapValue) {
        collectionSparse.put(mapKey, mapValue)
        return mapValue
    }
    return defaultValue
}
