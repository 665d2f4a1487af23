/*
 * Turns each pull fraction it receives into a PullRefreshState and stores it in the produceState
 * scope. Zero gives Idle, values below one give Pulling with a tint, and one or more gives
 * ReadyToRefresh. Reaching ReadyToRefresh runs resetAfterDelay on the shared refreshing flag.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class PullStateCollector(
    private val producerScope: ProduceStateScope<PullRefreshState>,
    private val coroutineScope: CoroutineScope,
    private val onRefresh: State<(Boolean) -> Unit>,
    private val isRefreshing: MutableState<Boolean>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        producerScope.value = when {
            value == 0f -> PullRefreshState.Idle
            // Color.Transparent is black at zero alpha, so 0.5 blends to black at 0.25 alpha.
            value < 1f -> PullRefreshState.Pulling(
                lerp(
                    Color.Transparent,
                    Color.Black.copy(alpha = 0.5f),
                    value
                )
            )

            else -> PullRefreshState.ReadyToRefresh
        }
        // The check reads back the value just written, and it repeats on every emission of one or
        // more.
        if (producerScope.value is PullRefreshState.ReadyToRefresh) {
            isRefreshing.value.resetAfterDelay(
                onNext = { isRefreshing.value = it },
                onToggle = onRefresh.value,
                scope = coroutineScope
            )
        }
    }
}
