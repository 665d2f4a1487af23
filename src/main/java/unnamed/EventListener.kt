/*
 * Declares callbacks for a connection's lifecycle: connect start, failure and end, acquire,
 * release, call end and close. Each defaults to a no-op, so subclasses override only what they
 * need.
 */
package unnamed

import okhttp3.Call
import java.io.IOException

abstract class EventListener {
    open fun connectStart(connection: Connection2, route: ProxyRoute, call: Call) {}

    open fun connectFailed(route: ProxyRoute, call: Call, e: IOException) {}

    open fun connectEnd(route: ProxyRoute, call: Call) {}

    open fun connectionAcquired(connection: Connection2, call: Call) {}

    open fun connectionReleased(connection: Connection2) {}

    open fun callEnd(connection: Connection2, call: Call) {}

    open fun connectionClosed(connection: Connection2) {}

    companion object {
        /**
         * A listener that does nothing.
         */
        @JvmField
        val NONE: EventListener = object : EventListener() {}

        /**
         * Gives back the shared NONE instance each time instead of building a new listener.
         */
        @JvmStatic
        fun none(): EventListener {
            return NONE
        }
    }
}
