package unnamed

/**
 * The licence check a tool sends before it unlocks. No licence server answers here, so every
 * check is refused.
 */
object LicenseChecker {

    val builder = Request()

    class Request {
        /** Sends the check; true only when the server grants the licence, so always false here. */
        fun submit(): Boolean = false
    }
}
