package unnamed

/**
 * Reports each function an app link opens, and whether its name came from the stored pending name
 * (the install referrer) rather than from the link's own query.
 */
object FunctionOpenRecorder : ActionBase {
    override val actionName: String = "AppLinkOpenFunction"

    fun record(functionName: String, fromPending: Boolean) {
        trackAction(functionName) { it.putBoolean("FromPending", fromPending) }
    }
}
