/*
 * Passes each tracking call on to an optional delegate EventTracker, so tracking can be swapped or
 * silenced at runtime by reassigning it; while delegate is null, every call is dropped.
 */
package unnamed

import android.os.Bundle

open class ForwardingLogTree(
    var delegate: EventTracker? = null
) : EventTracker() {
    override fun logEvent(name: String, params: Bundle) {
        delegate?.logEvent(name, params)
    }

    override fun logScreen(screenName: String) {
        delegate?.logScreen(screenName)
    }

    override fun setTag(key: String, value: String) {
        delegate?.setTag(key, value)
    }

    override fun setUserId(userId: String) {
        delegate?.setUserId(userId)
    }

    override fun setUserProperty(key: String, value: String) {
        delegate?.setUserProperty(key, value)
    }

    override fun logException(e: Throwable) {
        delegate?.logException(e)
    }
}
