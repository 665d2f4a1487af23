/*
 * An image material fixed to type 5 and built with its collection flag set to true. It registers
 * itself with the collection controller when it enters composition.
 */
package com.telsatec.oneclickcutout.controller.background

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

class CollectionImage(
    materialId: Int,
    primaryKey: String,
    fallbackKey: String,
    sizeCode: Int,
    preview: Boolean,
    label: String?,
    coordinator: BackgroundCollectionController,
    resolver: ImageMaterial.MaterialSourceFactory = coordinator.materialFactory
) : ImageMaterial(
    materialId,
    primaryKey,
    fallbackKey,
    sizeCode,
    preview,
    label,
    coordinator,
    true,
    resolver
) {
    private val materialType = 5

    override val type: Int
        get() {
            return materialType
        }

    @Composable
    override fun CollectCollectionState() {
        // Keyed on this instance, so registration runs once while the item stays in composition,
        // and again if the instance changes.
        DisposableEffect(this) {
            coordinator.registerMaterial(this@CollectionImage)
            onDispose {
            }
        }
    }
}
