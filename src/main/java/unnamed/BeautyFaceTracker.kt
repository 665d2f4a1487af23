package unnamed

import android.os.Bundle

/**
 * 人像美容功能使用记录
 */
object BeautyFaceTracker : ActionBase, BundleWriter, ActionLifecycle {

    override val actionName: String = "beauty_face_function_use"
    override val stateName: String = "Total_feature_clicks"

    override fun isEnabled(): Boolean = true

    /**
     * Every key except the one returned by getSourceName() is recorded.
     */
    override fun isTracked(name: String): Boolean = name != getSourceName()

    override fun attachParams(bundle: Bundle) {
        baseParams(bundle)
        pageParams(bundle)
        extraParams(bundle)
    }

    override fun getSourceName(): String = "人像美容"

    override fun onConfirm() {
        ConfirmFunctionAction.confirmAndTrack("人像美容")
    }

    fun recordFeatureUse(featureName: String?) {
        // A null feature name is dropped without recording the step or tracking an event.
        if (featureName == null) return
        ActionRecorder.instance.recordAction(featureName)
        trackAction(featureName)
    }
}
