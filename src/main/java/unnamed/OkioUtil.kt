/*
 * Supplies an Okio-named logger and detects getsockname-failure AssertionErrors that carry a
 * cause.
 */
package unnamed

import java.util.logging.Logger

internal object OkioUtil {
    val LOGGER: Logger = Logger.getLogger("okio.Okio")
    fun isGetsockNameError(e: AssertionError): Boolean {
        return e.cause != null && e.message != null && e.message!!.contains("getsockname failed")
    }
}
