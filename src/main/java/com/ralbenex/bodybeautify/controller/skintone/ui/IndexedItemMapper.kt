/*
 * Turns a per-item transform into an index-based function that reads items[index] on each call, so
 * the index must be in range.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

internal class IndexedItemMapper<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    fun mapItemAt(index: Int): R = transform(items[index])

    override fun invoke(index: Int): R {
        return mapItemAt(index)
    }
}
