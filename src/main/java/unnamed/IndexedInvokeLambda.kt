/*
 * Suspending callable that runs function once with the index base + offset, an Int sum that wraps
 * on overflow.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

private class IndexedInvokeLambda(
    private val function: (Int) -> Unit,
    private val base: Int,
    private val offset: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        function(base + offset)
    }
}
