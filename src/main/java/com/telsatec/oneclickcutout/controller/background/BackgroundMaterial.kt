/*
 * Wraps a BackgroundBean as an ImageMaterial, giving the parent the bean's type and defaulting the
 * source factory to the controller's materialFactory; its own type is always 6, whatever the bean
 * holds.
 */
package com.telsatec.oneclickcutout.controller.background

import com.ralbenex.database.bean.BackgroundBean

class BackgroundMaterial(
    index: Int,
    sceneName: String,
    previewName: String,
    resId: Int,
    isPreview: Boolean,
    callback: BackgroundCollectionController,
    val backgroundBean: BackgroundBean,
    materialCreator: ImageMaterial.MaterialSourceFactory = callback.materialFactory,
) : ImageMaterial(
    index,
    sceneName,
    previewName,
    resId,
    isPreview,
    backgroundBean.type,
    callback,
    true,
    materialCreator
) {

    /**
     * key reads this on every access, so reassigning index changes the material's key.
     */
    var index: Int = index

    private val materialType = 6

    override val key: Int
        get() {
            return index
        }

    override val type: Int
        get() {
            return materialType
        }
}
