/*
 * A singleton analytics action for photo-edit feature clicks that is always enabled.
 * trackFeatureUsage ignores null names, records the name with ActionRecorder and then passes it to
 * trackAction.
 */
package unnamed

import android.os.Bundle

object PhotoEditFunctionUsage : ActionBase, BundleWriter, ActionLifecycle {

    const val ACTION_NAME = "photo_edit_fix_function_use"
    const val TOTAL_CLICKS_NAME = "Total_feature_clicks"
    override val actionName: String
        get() = ACTION_NAME

    override fun isEnabled(): Boolean {
        return true
    }

    override val stateName: String
        get() = TOTAL_CLICKS_NAME

    // 与来源名称相同时不上报
    override fun isTracked(name: String): Boolean {
        // Returns false only for a name equal to the value that getSourceName returns.
        return name != getSourceName()
    }

    override fun attachParams(bundle: Bundle) {
        baseParams(bundle)
        pageParams(bundle)
        extraParams(bundle)
    }

    fun trackFeatureUsage(funName : String?){
        if (funName == null) return
        ActionRecorder.instance.recordAction(funName)
        trackAction(funName)
    }
    override fun getSourceName(): String = "修图"

    override fun onConfirm(){
        // Passes the same literal that getSourceName returns.
        ConfirmFunctionAction.confirmAndTrack("修图")
    }
}
