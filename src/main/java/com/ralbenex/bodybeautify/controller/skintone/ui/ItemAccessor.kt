package com.ralbenex.bodybeautify.controller.skintone.ui

internal class ItemAccessor(
    private val items: List<*>,
) : (Int) -> Any? {
    // Reads the item at the index but yields no value.
    fun accessAt(index: Int): Any? {
        // The read still throws for an index outside items.
        items[index]
        return null
    }

    override fun invoke(index: Int): Any? {
        return accessAt(index)
    }
}
