package com.telsatec.oneclickcutout.controller.stoke

import com.telsatec.oneclickcutout.controller.background.MaterialContent

// Адаптер для onClickMaterial callback
private class OnClickMaterial(
    private val controller: StokeController
) : (MaterialContent) -> Unit {
    /**
     * Passes the clicked material to the controller without changes.
     */
    override fun invoke(material: MaterialContent) {
        controller.onClickMaterial(material)
    }
}
