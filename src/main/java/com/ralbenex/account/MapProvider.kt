/*
 * Function that ignores its argument and always returns the stored map.
 */
package com.ralbenex.account

class MapProvider(private val map: Map<*, *>) : (Any?) -> Map<*, *> {
    override fun invoke(p1: Any?): Map<*, *> {
        return map
    }
}
