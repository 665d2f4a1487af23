/*
 * Ignores its input and returns the map given at construction, on every call.
 */
package com.ralbenex.account

class BindPhoneMetadataProvider(private val map: Map<*, *>) : (Any?) -> Map<*, *> {
    override fun invoke(input: Any?): Map<*, *> {
        return map
    }
}
