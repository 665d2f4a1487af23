package unnamed

import android.os.Bundle

/**
 * 人像美容功能使用记录
 */
object BeautyFaceTracker : ActionBase, ActionBundleSource, ActionLifecycle, FeatureParamsSource {

    override val actionName: String = "beauty_face_function_use"
    override val totalFeatureClicks: String = "Total_feature_clicks"

    override val readyToReport: Boolean = true

    /**
     * Every key except the one returned by reservedKey() is recorded.
     */
    override fun shouldRecord(key: String): Boolean = key != reservedKey()

    override fun fillParams(bundle: Bundle) {
        appendCommonParams(bundle)
        appendDeviceParams(bundle)
        appendFeatureParams(bundle)
    }

    override fun scheduleStart() {
        ConfirmFunctionAction.confirmAndTrack("人像美容")
    }

    fun recordFeatureUse(featureName: String?) {
        // A null feature name is dropped without updating the confirm state or tracking an event.
        if (featureName == null) return
        BeautyFaceFunctionConfirm.updateFeatureName(featureName)
        trackEvent(featureName)
    }
}
