package unnamed

import android.os.Bundle

/**
 * One analytics action: an event named [actionName] whose parameters the implementer fills in.
 */
interface ActionBase {
    val actionName: String

    /** True while this action's events are left out. */
    fun isIgnored(): Boolean

    /** Logs [actionName] with the parameters [fill] puts into a fresh bundle. */
    fun report(fill: (Bundle) -> Unit) {
        if (isIgnored()) return
        SafeBundleWriter.INSTANCE.writeBundle(actionName, fill)
    }
}
