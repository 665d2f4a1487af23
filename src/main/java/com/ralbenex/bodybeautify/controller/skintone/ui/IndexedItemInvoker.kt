/*
 * Turns a function of index and item into a function of index alone, reading items[index] on each
 * call.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

internal class IndexedItemInvoker<T, R>(
    private val function: (Int, T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    fun invokeAt(index: Int): R = function(index, items[index])

    override fun invoke(index: Int): R {
        return invokeAt(index)
    }
}
