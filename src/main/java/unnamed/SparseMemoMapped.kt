/*
 * Memoizes block in a SparseArray, keyed by the Int form of the Number that mappedBlock returns
 * for the receiver. Hits are verified, and null results return defaultValue without being stored.
 */
package unnamed

import android.util.SparseArray

suspend fun Any?.SparseMemoMapped(
    mappedBlock: (Any?) -> Number,
    collectionSparse: SparseArray<Any>,
    verify: (Any) -> Unit,
    defaultValue: Any?,
    block: suspend (Any?) -> Any?
): Any? {

    // toInt truncates a fractional key, so 3.9 and 3.2 share slot 3.
    val mapKey = mappedBlock(this).toInt()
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
