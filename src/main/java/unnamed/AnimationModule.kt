/*
 * Wraps one effect bundle driven by a single music_time value. buildParams seeds it into the
 * initial feature data, and each later change to musicTime is forwarded through updateAttributes
 * under the same key.
 */
package unnamed

import com.faceunity.core.model.BaseSingleModel

class AnimationModule : BaseSingleModel {

    /**
     * Resolved from the shared container on first access, so getModelController returns that same
     * binder afterwards.
     */
    val controller: ParamsBinder by lazy { AppContainer.Companion.getInstance().musicParamsBinder() }

    constructor(bundleInfo : BundleInfo) : super(bundleInfo)

    override fun getModelController(): ParamsBinder {
        return controller
    }

    override fun buildFUFeaturesData(): EffectContext {
        return EffectContext(controlBundle, buildParams(), enable)
    }

    override fun buildParams(): LinkedHashMap<String, Any> {
        val params: LinkedHashMap<String, Any> = LinkedHashMap()
        params["music_time"] = musicTime

        return params
    }


    var musicTime: Double = 0.0
        set(value) {
            field = value
            updateAttributes("music_time", value)
        }
}
