/*
 * Calls generate once with the stored style and force flag, and hands a non-negative index to
 * onIndex in a new coroutine.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 调用生成函数，得到有效下标后在 scope 中处理该下标。
 */
class RetryLoopLambda(
    private val generate: suspend (HairResult?, Boolean) -> Int,
    private val hairStyle: HairResult?,
    private val force: Boolean,
    private val scope: CoroutineScope,
    private val onIndex: suspend (Int) -> Unit,
) {
    suspend operator fun invoke() {
        val index = generate(hairStyle, force)
        // Negative results are dropped silently.
        if (index >= 0) {
            scope.launch { onIndex(index) }
        }
    }
}
