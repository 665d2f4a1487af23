/*
 * Turns a span rule written per item into the scope-and-index form that a lazy grid asks for,
 * reading items[index] and passing the grid's span scope through unchanged.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class IndexedSpanMapper<T>(
    private val transform: (LazyGridItemSpanScope, T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    fun spanAt(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = transform(scope, items[index])

    /**
     * This shape matches the grid's span lambda, so an instance can be passed where a span
     * function is expected.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        return spanAt(scope, index)
    }
}
