/*
 * Passes 25 when enabled, otherwise 0x18, to onChanged; onStart runs only if that returns true and
 * checkNoError passes.
 */
package unnamed

suspend fun RetryLoopSuspend(
    onStart: () -> Unit,
    enabled: Boolean,
    onChanged: suspend (Int) -> Boolean,
    generator: HairGenerator,
) {
    with(enabled) {
        if (onChanged(takeIf { it }?.run { 25 } ?: 0x18)) {
            if (generator.checkNoError()) {
                onStart()
            }
        }
    }
}
