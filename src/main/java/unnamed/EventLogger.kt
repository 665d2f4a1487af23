/*
 * Reports the outcome of an unlock attempt as an analytics event: notifyResult hands a Bundle to
 * report, and buildResultBundle fills it with the source page, current country, device category
 * and a mode label. The mode is shared state written by setMode and read by notifyResult and
 * getStatusText, so it should be set before a result is reported.
 */
package unnamed

import android.os.Bundle
import com.ralbenex.analytics.ip.IpBean

object EventLogger : ActionBase,ActionBundleSource,BundleWriter {

    override val actionName: String
        get() = ACTION_NAME
    /**
     * The summary keys go from most to least detail; for example, mode 1 with a failure gives
     * Summary "视频解锁&失败", and Summary_F puts the source in front of that.
     */
    private fun buildResultBundle(success: Boolean, bundle: Bundle) {
        val source = InAppPurchaseTracker.describeSource()
        val ip = IpBean.getCurrentCountry()
        val category = deviceInfo()
        val result = if (success) "成功" else "失败"

        val scenName = getStatusText()
        bundle.putString(
            "Details",
            joinWithAmpersand(source, ip, category)
        )
        putBaseParams(
            bundle
        )
        putExtraParams(bundle)
        putDeviceParams(bundle)
        bundle.putString(
            "Summary_M",
            joinWithAmpersand(ip, source, scenName, result)
        )
        bundle.putString(
            "Summary_F",
            joinWithAmpersand(source, scenName, result)
        )
        bundle.putString(
            "Summary",
           joinWithAmpersand( scenName, result)
        )
        bundle.putString("TotalCategory", scenName)
        bundle.putString("SourcePage", source)
    }

    fun getSubtitle(): String {
        return EMPTY_STRING
    }
    const val ACTION_NAME="SingleUnlockEvent"

    override fun isIgnored() = false
    const val EMPTY_STRING = ""

    /**
     * Empty parts keep their separator, so ("a", "") yields "a&".
     */
    private fun joinWithAmpersand(vararg parts: String): String = parts.joinToString("&")

    // -1 disables reporting of the unlock result
    private var unlockMode = 2
    fun notifyResult(success: Boolean) {
        // With mode -1 the report call is skipped, so no bundle is built at all.
        if (unlockMode == -1) return
        report {
            buildResultBundle(success,it)
        }
}

    fun getMode() = unlockMode
   /**
    * Any mode other than -1 and 0..2 is still reported, labelled "unknown".
    */
   fun getStatusText(): String {
        return when(unlockMode){
            0->"分享解锁"
            1->"视频解锁"
            2->"单次付费"
            else->"unknown"
        }
    }
    /**
     * Accepts any Int without checking; -1 turns reporting off until another value is set.
     */
    fun setMode(mode:Int){
        unlockMode = mode

    }

    @JvmStatic
    fun reset() = Unit
}
