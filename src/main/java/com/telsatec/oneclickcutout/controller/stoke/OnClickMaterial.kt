/*
 * Forwards each material click to the controller's onItemClick, for any place that expects a
 * (BaseMaterial) -> Unit callback.
 */
package com.telsatec.oneclickcutout.controller.stoke

import com.telsatec.oneclickcutout.controller.background.BaseMaterial

// Адаптер для onItemClick callback
private class OnClickMaterial(
    private val controller: StokeController
) : (BaseMaterial) -> Unit {
    override fun invoke(material: BaseMaterial) {
        controller.onItemClick(material)
    }
}
