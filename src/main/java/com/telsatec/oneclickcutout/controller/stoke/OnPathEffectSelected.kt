/*
 * Function object that forwards a chosen stroke path effect item to the controller's selectColor
 * method.
 */
package com.telsatec.oneclickcutout.controller.stoke

import unnamed.StrokePathEffectItem

// Адаптер для selectColor callback
private class OnPathEffectSelected(
    private val controller: StokeController
) : (StrokePathEffectItem) -> Unit {
    override fun invoke(item: StrokePathEffectItem) {
        controller.selectColor(item)
    }
}
