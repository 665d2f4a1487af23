/*
 * Tracks photo eraser use under fixed action and state names, and is always enabled.
 * trackFunctionUse records a non-null id with the confirm step before tracking it; a null id does
 * nothing.
 */
package unnamed

import android.os.Bundle

object PhotoEraserTracker : ActionBase, BundleWriter, ActionLifecycle {

    private val FUNCTION_USE_ACTION = "photo_eraser_function_use"
    private val TOTAL_CLICKS_ACTION = "Total_feature_clicks"

    override val actionName: String = FUNCTION_USE_ACTION

    override val stateName: String = TOTAL_CLICKS_ACTION

    override fun isEnabled(): Boolean = true

    /**
     * True for any name other than the source name itself.
     */
    override fun isTracked(name: String): Boolean = name != getSourceName()

    override fun getSourceName(): String = "照片擦除"

    /**
     * Params are added in this order. A key written twice keeps the last value, so the extra
     * params win.
     */
    override fun attachParams(bundle: Bundle) {
        baseParams(bundle)
        pageParams(bundle)
        extraParams(bundle)
    }

    override fun onConfirm() {
        // Passes the same text that getSourceName returns.
        ConfirmFunctionAction.confirmAndTrack("照片擦除")
    }

    fun trackFunctionUse(funcId: String?) {
        if (funcId == null) return
        PhotoEraserConfirmStep.INSTANCE.recordAction(funcId)
        trackAction(funcId)
    }
}
