/*
 * Generates and shows the style via generator; a non-negative index then starts a separate
 * coroutine that shows that item on target.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun ProcessItemsSuspend(
    style: HairResult?,
    enabled: Boolean,
    scope: CoroutineScope,
    generator: HairGenerator,
    target: HairGenerator,
) {
    val index = generator.generateAndShow(style, enabled)
    if (index >= 0) {
        scope.launch {
            ShowItemSuspend(index, target)
        }
    }
}
