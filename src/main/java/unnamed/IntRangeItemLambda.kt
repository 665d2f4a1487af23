/*
 * Suspending callable that runs function on ranges[index]; an out-of-bounds index throws when
 * invoked, not at construction.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

private class IntRangeItemLambda(
    private val function: (IntRange) -> Unit,
    private val ranges: Array<IntRange>,
    private val index: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(coroutineScope: CoroutineScope) {
        function(ranges[index])
    }
}
