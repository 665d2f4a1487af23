package com.telsatec.oneclickcutout.controller.stoke

import unnamed.StokePathEffectItem

// Адаптер для onPathEffectSelected callback
private class OnPathEffectSelected(
    private val controller: StokeController
) : (StokePathEffectItem) -> Unit {
    /**
     * Forwards the chosen path effect item to the controller unchanged.
     */
    override fun invoke(item: StokePathEffectItem) {
        controller.onPathEffectSelected(item)
    }
}
