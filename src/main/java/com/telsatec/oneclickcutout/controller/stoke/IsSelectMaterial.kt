/*
 * Function object that answers whether a material is selected by passing each call to the
 * controller's isSelected.
 */
package com.telsatec.oneclickcutout.controller.stoke

import com.telsatec.oneclickcutout.controller.background.BaseMaterial

// Адаптер для isSelected callback
private class IsSelectMaterial(
    private val controller: StokeController
) : (BaseMaterial) -> Boolean {
    override fun invoke(material: BaseMaterial): Boolean {
        return controller.isSelected(material)
    }
}
