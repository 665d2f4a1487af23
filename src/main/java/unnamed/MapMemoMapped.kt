/*
 * Memoizes block in collectionMap under the key that mappedBlock computes from the receiver, and
 * that key may be null. Hits go through verify, and null results return defaultValue and are never
 * cached.
 */
package unnamed

suspend fun Any?.MapMemoMapped(
    mappedBlock: (Any?) -> Any?,
    collectionMap: MutableMap<Any?, Any>,
    verify: (Any) -> Unit,
    defaultValue: Any?,
    block: suspend (Any?) -> Any?
): Any? {

    val mapKey = mappedBlock(this)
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
