package unnamed

/**
 * Logs a close or a click on an ad, with the position it was shown at.
 */
object AdEventReporter : ActionBase {
    override val actionName: String = "ad_event"

    override fun isIgnored(): Boolean = false

    fun reportAdClose(position: String) = reportAd(position, "close")

    fun reportAdClick(position: String) = reportAd(position, "click")

    private fun reportAd(position: String, action: String) {
        report {
            it.putString("Position", position)
            it.putString("Action", action)
        }
    }
}
