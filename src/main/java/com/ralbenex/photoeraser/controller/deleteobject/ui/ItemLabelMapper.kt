/*
 * Yields the position of the BadgeItem at an index; a non-BadgeItem entry fails the cast.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import unnamed.BadgeItem

class ItemLabelMapper(
    private val list: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return (list[index] as BadgeItem).position
    }
}
