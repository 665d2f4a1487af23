/*
 * Maps an index to function(index, list[index]); an out-of-range index throws from the list
 * lookup.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

class IndexedItemMapper(
    private val function: (Int, Any?) -> Any?,
    private val list: List<Any?>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        return function(index, list[index])
    }
}
