package unnamed

import android.os.Bundle

object PhotoEditFunctionUsage : ActionBase, BundleWriter, ActionLifecycle, ActionParamsWriter {

    const val ACTION_NAME = "photo_edit_fix_function_use"
    const val TOTAL_CLICKS_NAME = "Total_feature_clicks"
    override fun getActionName(): String {
        return ACTION_NAME
    }

    override fun isAvailable(): Boolean {
        return true
    }

    override fun getTotalClicksKey(): String {
        return TOTAL_CLICKS_NAME
    }

    // 与来源名称相同时不上报
    override fun shouldReport(name: String): Boolean {
        // A name equal to the source name is not reported.
        return name != getSourceName()
    }

    override fun fillParams(bundle: Bundle) {
        // Later writers overwrite any key an earlier one put in the bundle.
        writeCommonParams(bundle)
        writeFeatureParams(bundle)
        writeExtraParams(bundle)
    }

    fun trackFeatureUsage(funName : String?){
        // A null name neither runs the task nor sends the action.
        if (funName == null) return
        TaskRunner.runTask(funName)
        sendAction(funName)
    }
    override fun onConfirm(){
        ConfirmFunctionAction.confirmAndTrack("修图")
    }
}
