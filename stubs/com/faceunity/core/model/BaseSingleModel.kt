// Stand-in for the FaceUnity beauty renderer SDK's single-bundle model base
// (com.faceunity.core.model.BaseSingleModel), which no registry serves. A model hands its bundle and
// parameters to its controller; nothing is rendered.
package com.faceunity.core.model

import unnamed.BaseEffect2
import unnamed.BundleInfo
import unnamed.EffectContext

abstract class BaseSingleModel(val controlBundle: BundleInfo) {
    /** Whether the model's effect is switched on. */
    var enable: Boolean = true

    /** The controller that applies this model's parameters. */
    abstract fun getModelController(): BaseEffect2

    /** Every parameter of the model, as sent when it is loaded. */
    abstract fun buildParams(): LinkedHashMap<String, Any>

    /** The model as one prop for the engine: its bundle, all its parameters and its switch. */
    open fun buildFUFeaturesData(): EffectContext = EffectContext(controlBundle, buildParams(), enable)

    /** Takes all of the model's parameters at once, replacing what was sent before. */
    fun loadToRenderKit() {
        getModelController().load(buildFUFeaturesData())
    }

    /** Sends one changed parameter. */
    fun updateAttributes(key: String, value: Any) {
        getModelController().setParameter(key, value)
    }
}
