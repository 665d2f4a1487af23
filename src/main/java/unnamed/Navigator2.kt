package unnamed

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.core.os.BundleCompat
import com.ralbenex.routing.RemoteRouting
import org.json.JSONArray
import org.json.JSONObject

/**
 * Opens the screen of a routed call and reads the call back out of that screen's intent.
 */
object Navigator2 {
    private const val KEY_CALL_ID = "cc_extra_call_id"
    private const val KEY_REMOTE_ROUTING = "cc_extra_remote_cc"

    @JvmField
    val logger = RouteLogger

    /**
     * Starts [activityClass] with the call's id and parameters. The screen answers the call itself
     * (Router.sendResult with [getNavigatorKey]).
     */
    @JvmStatic
    fun navigate(router: Router, activityClass: Class<out Activity>) {
        val app = Router.application
        if (app == null) {
            Router.sendResult(router.callbackId, Response2.ofMessage("Router has no application"))
            return
        }
        val intent = Intent(app, activityClass)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(KEY_CALL_ID, router.callbackId)
            .putExtra(KEY_REMOTE_ROUTING, RemoteRouting(router.params))
        app.startActivity(intent)
    }

    /** The id of the routed call that opened [activity], or null when it was opened otherwise. */
    @JvmStatic
    fun getNavigatorKey(activity: Activity): String? = activity.intent?.getStringExtra(KEY_CALL_ID)

    @JvmStatic
    fun getRemoteRouting(intent: Intent?): RemoteRouting? =
        intent?.extras?.let { BundleCompat.getParcelable(it, KEY_REMOTE_ROUTING, RemoteRouting::class.java) }

    object RouteLogger {
        private const val TAG = "Router"

        fun logError(e: Throwable?) {
            Log.e(TAG, e?.message, e)
        }

        /** [value] as org.json values, so that JSONObject prints maps and lists as JSON. */
        fun toJsonValue(value: Any?): Any? = when (value) {
            null -> null
            is Map<*, *> -> JSONObject().also { obj ->
                value.forEach { (k, v) -> obj.put(k.toString(), toJsonValue(v) ?: JSONObject.NULL) }
            }
            is Collection<*> -> JSONArray().also { arr -> value.forEach { arr.put(toJsonValue(it) ?: JSONObject.NULL) } }
            is Array<*> -> toJsonValue(value.asList())
            is String, is Number, is Boolean -> value
            else -> value.toString()
        }
    }
}
