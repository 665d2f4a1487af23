/*
 * Passes each start result to the wrapped strategy's startCallbackResult.
 */
package unnamed

class StartCallbackAdapter(private val strategy: AutoSelectStrategy) : (Int) -> Unit {
    override fun invoke(result: Int) {
        strategy.startCallbackResult(result)
    }
}
