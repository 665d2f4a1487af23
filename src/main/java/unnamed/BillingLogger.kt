package unnamed

/**
 * Receives the debug messages of a billing service ([AbstractBillingService.setLogger]).
 */
fun interface BillingLogger {
    fun log(tag: String, vararg parts: Any?)
}
