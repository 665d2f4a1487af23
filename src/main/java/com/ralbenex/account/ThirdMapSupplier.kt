/*
 * Returns the same map given at construction; the key argument plays no part in the result.
 */
package com.ralbenex.account

internal class ThirdMapSupplier(
    private val map: Map<String, Any?>
) :
    (Any?) -> Map<String, Any?> {
    override fun invoke(key: Any?): Map<String, Any?> {
        return map
    }
}
