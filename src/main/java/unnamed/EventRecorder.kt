package unnamed

import android.os.Bundle

/**
 * Writes one analytics event, [getEventName], with the parameters [putParams] fills in, through
 * SafeBundleWriter. Names recorded or marked used are remembered for [isRecorded].
 */
interface EventRecorder {
    fun getEventName(): String

    /** The event's own parameters. */
    fun putParams(bundle: Bundle)

    fun isRecordEnabled(): Boolean = true

    fun isDebug(): Boolean = AppEnv.isDebug()

    /** Sends bundle as it is under [getEventName]. */
    fun upload(bundle: Bundle) {
        SafeBundleWriter.INSTANCE.writeBundle(getEventName()) { it.putAll(bundle) }
    }

    /** Adds the event's parameters to bundle and sends it. */
    fun record(bundle: Bundle) {
        if (!isRecordEnabled()) return
        putParams(bundle)
        upload(bundle)
        markUsed(getEventName())
    }

    /** Records the event with whatever [extras] adds after its parameters. */
    fun recordDefault(extras: ((Bundle) -> Unit)?) {
        if (!isRecordEnabled()) return
        val bundle = Bundle()
        putParams(bundle)
        extras?.invoke(bundle)
        upload(bundle)
        markUsed(getEventName())
    }

    /** Records the event with [label] under the key [event]. */
    fun recordEventWithLabel(event: String, label: String, extras: ((Bundle) -> Unit)?) {
        recordDefault { bundle ->
            bundle.putString(event, label)
            extras?.invoke(bundle)
        }
    }

    /** Sends an event named [event] with this recorder's parameters and [extras]. */
    fun recordEvent(event: String, extras: ((Bundle) -> Unit)?) {
        if (!isRecordEnabled()) return
        SafeBundleWriter.INSTANCE.writeBundle(event) { bundle ->
            putParams(bundle)
            extras?.invoke(bundle)
        }
        markUsed(event)
    }

    fun markUsed(name: String) {
        synchronized(used) { used.add(name) }
    }

    /** True once an event or function of this name was recorded or marked used. */
    fun isRecorded(event: String): Boolean = synchronized(used) { event in used }

    companion object {
        private val used = HashSet<String>()
    }
}
