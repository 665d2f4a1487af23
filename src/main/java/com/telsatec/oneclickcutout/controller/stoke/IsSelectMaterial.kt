package com.telsatec.oneclickcutout.controller.stoke

import com.telsatec.oneclickcutout.controller.background.MaterialContent

// Адаптер для isSelectMaterial callback
private class IsSelectMaterial(
    private val controller: StokeController
) : (MaterialContent) -> Boolean {
    /**
     * Selection is decided entirely by the controller; this adapter keeps no state.
     */
    override fun invoke(material: MaterialContent): Boolean {
        return controller.isSelectMaterial(material)
    }
}
