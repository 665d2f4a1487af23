/*
 * Works as an index-to-result function: each call reads items[index] and returns transform applied
 * to that item.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

internal class IndexedItemSelector<T, R>(
    private val transform: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    fun selectItemAt(index: Int): R = transform(items[index])

    override fun invoke(index: Int): R {
        return selectItemAt(index)
    }
}
