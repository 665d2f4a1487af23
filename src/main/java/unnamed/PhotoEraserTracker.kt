package unnamed

import android.os.Bundle

object PhotoEraserTracker : EventTracker, CommonParams, FeatureStateHolder, SourceParams {

    private val FUNCTION_USE_ACTION = "photo_eraser_function_use"
    private val TOTAL_CLICKS_ACTION = "Total_feature_clicks"

    override fun getActionName(): String = FUNCTION_USE_ACTION

    override fun getTotalActionName(): String = TOTAL_CLICKS_ACTION

    override fun shouldTrack(): Boolean = true

    override fun isOtherSource(source: String): Boolean = source != getSourceName()

    /**
     * Params are added in this order. A key written twice keeps the last value, so source params
     * win.
     */
    override fun fillBundle(bundle: Bundle) {
        addCommonParams(bundle)
        addExtraParams(bundle)
        addSourceParams(bundle)
    }

    override fun trackFeature() {
        ConfirmFunctionAction.confirmAndTrack("照片擦除")
    }

    fun trackFunctionUse(funcId: String?) {
        // A null funcId is neither marked used nor tracked.
        if (funcId == null) return
        PhotoEraserConfirmStep.INSTANCE.markUsed(funcId)
        track(funcId)
    }
}
