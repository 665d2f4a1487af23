package unnamed

import android.os.Bundle

/**
 * One analytics action: an event named [actionName] whose parameters the implementer fills in.
 */
interface ActionBase {
    val actionName: String

    /** True while this action's events are left out; an action is reported unless it says so. */
    fun isIgnored(): Boolean = false

    /** Logs [actionName] with the parameters [fill] puts into a fresh bundle. */
    fun report(fill: (Bundle) -> Unit) {
        if (isIgnored()) return
        SafeBundleWriter.INSTANCE.writeBundle(actionName, fill)
    }

    /** The key under which [trackAction] writes its name. */
    val stateName: String
        get() = "State"

    /** The page this action belongs to, written by [pageParams]. */
    val category: String
        get() = actionName

    fun isEnabled(): Boolean = !isIgnored()

    /** Show events go out only while this is true. */
    fun isActive(): Boolean = isEnabled()

    fun isTracked(name: String): Boolean = isEnabled() && name.isNotEmpty()

    fun baseParams(bundle: Bundle): Bundle = params.putBaseParams(bundle)

    fun pageParams(bundle: Bundle): Bundle {
        bundle.putString("Category", category)
        return bundle
    }

    fun extraParams(bundle: Bundle): Bundle = params.putExtraParams(bundle)

    /** The parameters written before an event's own values. */
    fun attachParams(bundle: Bundle) {
        baseParams(bundle)
        pageParams(bundle)
    }

    /** The parameters written after an event's own values. */
    fun saveParams(bundle: Bundle) {
        extraParams(bundle)
    }

    /** The device the event came from, written last. */
    fun restoreParams(bundle: Bundle) {
        params.putDeviceParams(bundle)
    }

    /** Logs [name] under the key [type], then whatever [extras] adds. */
    fun trackEvent(type: String, name: String, extras: ((Bundle) -> Unit)? = null) {
        if (!isTracked(name)) return
        report { bundle ->
            attachParams(bundle)
            bundle.putString(type, name)
            extras?.invoke(bundle)
            saveParams(bundle)
            restoreParams(bundle)
        }
    }

    /** Logs [name] under [stateName]. */
    fun trackAction(name: String, extras: ((Bundle) -> Unit)? = null) {
        trackEvent(stateName, name, extras)
    }

    /** Logs the action itself, with no value of its own. */
    fun trackShow(extras: ((Bundle) -> Unit)? = null) {
        if (!isActive()) return
        report { bundle ->
            attachParams(bundle)
            extras?.invoke(bundle)
            saveParams(bundle)
            restoreParams(bundle)
        }
    }

    companion object {
        private val params = object : ActionBundleSource, BundleWriter {}
    }
}
