/*
 * Wraps one image material so that invoking it toggles that material's collection state.
 */
package com.telsatec.oneclickcutout.controller.background

class CollectCollectionLambda(private val material: ImageMaterial) {
    suspend operator fun invoke() {
        material.collectIfAvailable()
    }
}
