/*
 * Builds analytics bundles for a confirm action and hands them to a bundle writer or to report.
 * Each bundle gets a "Details" string joined from parts with "&", followed by shared parameter
 * groups. confirmAndTrack and trackConfirm are the entry points. trackConfirm also writes a log
 * line first, but only while logging is enabled.
 */
package unnamed

import android.os.Bundle
import com.ralbenex.analytics.ip.IpBean

object ConfirmFunctionAction : ActionBase, ActionBundleSource, BundleWriter {
    override val actionName = ACTION_NAME
    fun getActionTitle() = ACTION_TITLE

    override fun isIgnored(): Boolean {
        return false
    }

    const val ACTION_NAME = "FunctionConfirm"
    const val ACTION_TITLE = "Confirm"

    /**
     * Example: joinDetails("a", "b", "c") gives "a&b&c". Parts are joined as they are, in argument
     * order.
     */
    fun joinDetails(vararg details: String): String {
        return details.joinToString("&")
    }

    /**
     * Details is the input, then the current country, then the device info. This bundle also gets
     * the extra params, which sendFunctionConfirm leaves out.
     */
    fun sendDetailsBundle(input: String, outBundle: Bundle) {
        val details = joinDetails(
            input,
            IpBean.getCurrentCountry(),
            deviceInfo(),
        )
        outBundle.putString("Details", details)

        putBaseParams(outBundle)
        putDeviceParams(outBundle)
        putExtraParams(outBundle)
    }

    fun sendFunctionConfirm(
        fromName: String,
        controllerName: String,
        eventName: String,
        outBundle: Bundle
    ) {

        // Example: fromName "Home" with controllerName "Crop" gives "Home(Crop)".
        val actionDetail = "$fromName($controllerName)"

        // The event name is used as the bundle key and the controller name as its value.
        outBundle.putString(
            eventName,
            controllerName
        )

        val details = joinDetails(
            actionDetail,
            IpBean.getCurrentCountry(),
            deviceInfo(),
        )
        outBundle.putString("Details", details)

        putBaseParams(outBundle)
        putDeviceParams(outBundle)
    }

    fun confirmAndTrack(confirmKey: String) {
        // confirmKey is used twice: as the writer's key and as the first part of Details.
        SafeBundleWriter.INSTANCE.writeBundle(confirmKey) { outBundle ->
            sendDetailsBundle(confirmKey, outBundle)
        }
    }

    fun trackConfirm(
        confirmKey: String,
        fromName: String,
        controllerName: String
    ) {
        // Logs at level 4 with the current depth, then restores the previous settings if nobody changed them meanwhile
        val depth = Logger.config.depth
        // When logging is disabled, the config is left untouched and only the report below runs.
        if (Logger.config.isEnabled) {
            val (oldDepth, oldLevel) = synchronized(Logger.config) {
                Logger.config.depth to Logger.config.level
            }
            Logger.config.depth = depth
            Logger.config.level = 4
            try {
                Logger.log(
                    "FunctionConfirm \u57cb\u70b9",
                    "confirm: confirmKey=$confirmKey, fromName=$fromName, controllerName=$controllerName"
                )
            } finally {
                synchronized(Logger.config) {
                    if (Logger.config.depth == depth && Logger.config.level == 4) {
                        Logger.config.depth = oldDepth
                        Logger.config.level = oldLevel
                    }
                }
            }
        }

        // The report is sent whether or not logging ran. Its event key is confirmKey.
        report { outBundle ->
            sendFunctionConfirm(
                fromName = fromName,
                controllerName = controllerName,
                eventName = confirmKey,
                outBundle = outBundle,
            )
        }
    }
}
