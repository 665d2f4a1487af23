/*
 * Builds a full-size pull-to-refresh container over caller content. A drag is measured by the
 * Material pullToRefresh state, whose clamped distance fraction is streamed through snapshotFlow
 * into PullStateCollector. The resulting PullRefreshState drives a tinted overlay and hint row.
 * The refreshing flag is one MutableState shared by the modifier's onRefresh and the collector.
 * Both reach onPullToRefresh through resetAfterDelay, which keeps the flag true for 200ms.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.telsatec.search.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchPullLayout(
    modifier: Modifier = Modifier,
    onPullToRefresh: (Boolean) -> Unit = {},
    content: @Composable() () -> Unit,
) {
    val density = LocalDensity.current;
    val state = rememberPullToRefreshState()
    val scope = rememberCoroutineScope()
    // The MutableState object itself is kept so PullStateCollector can read and write the same
    // flag the delegated isRefreshing uses.
    val isRefreshingState = remember { mutableStateOf(false) }
    var isRefreshing by isRefreshingState
    // 80dp is only the threshold until onSizeChanged first reports the layout size.
    var heightDp by remember { mutableStateOf(80.dp) }
    // The pull threshold is an eighth of the layout height, at least 30dp
    val updateMinLimit: (IntSize) -> Unit = {
        heightDp = (with(density) {
            // For example, a layout 800dp tall gives 100dp, while one 160dp tall gives 20dp, which
            // is raised to 30dp.
            it.height.toDp()
        } / 8f).coerceAtLeast(30.dp)
    }
    // If the modifier's onRefresh and the collector both fire for one pull, only the first call
    // passes the guard in resetAfterDelay. That first call sets isRefreshing, so the other does
    // nothing until the flag clears.
    Box(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged(updateMinLimit)
            .pullToRefresh(
                isRefreshing = isRefreshing,
                state = state,
                threshold = heightDp,
                onRefresh = {
                    isRefreshing.resetAfterDelay(
                        onNext = { isRefreshing = it },
                        onToggle = onPullToRefresh,
                        scope = scope
                    )
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        content()
        // produceState has no keys, so its coroutine starts once. Reading through this State lets
        // the long-lived collector call the latest onPullToRefresh after recompositions.
        val pullStateValue = rememberUpdatedState(onPullToRefresh)
        val pullOverlay by produceState<PullRefreshState>(
            initialValue = PullRefreshState.Idle
        ) {
            // Clamping maps any overshoot past the threshold to exactly 1. Because snapshotFlow
            // emits only changed values, holding past the threshold does not emit 1 again.
            snapshotFlow {
                state.distanceFraction.coerceIn(
                    0f,
                    1f
                )
            }.collect(PullStateCollector(
                producerScope = this,
                coroutineScope = scope,
                onRefresh = pullStateValue,
                isRefreshing = isRefreshingState))
        }
        // Declared after content, so the overlay and hint draw above it, but only while a pull is
        // in progress.
        if (pullOverlay != PullRefreshState.Idle) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(pullOverlay.color),
                contentAlignment = Alignment.TopCenter
            ) {

                Row(
                    Modifier
                        .padding(start = 20.dp, top = 60.dp, end = 20.dp)
                        .alpha(pullOverlay.getProgress()),
                    Arrangement.spacedBy(6.dp),
                    Alignment.Top
                ) {
                    AsyncImage(
                        com.ralbenex.telsatec.R.drawable.ic_arrow_down,
                        null,
                        modifier = Modifier.size(24.dp),
                    )
                    Text(
                        text = stringResource(id = R.string.down_to_search),
                        color = Color.White,
                        fontSize = 16.sp
                    )
                }
            }
        }
        // The button calls onPullToRefresh with true directly, skipping resetAfterDelay and the
        // isRefreshing flag. Declared last, it draws above the overlay.
        Button(
            onClick = { onPullToRefresh(true) },
            modifier = Modifier.align(Alignment.BottomCenter).padding(
                bottom = 80.dp
            ),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFF3F3F3),
                contentColor = Color(0x800F172A)
            ),
            border = BorderStroke(
                width = 1.dp,
                color = Color(0x1F000000)
            ),
            contentPadding = PaddingValues(
                start = 20.dp, end = 26.dp,
            )
        ) {

        }
    }
}

/**
 * When not refreshing yet, marks the layout as refreshing, notifies [onToggle]
 * and clears the refreshing flag again after a short delay.
 */
fun Boolean.resetAfterDelay(
    onNext: (Boolean) -> Unit,
    scope: CoroutineScope,
    onToggle: (Boolean) -> Unit,
) {
    // While the receiver is true the call does nothing, so repeated triggers during the 200ms
    // window are dropped.
    if (!this) {
        onNext(true)
        // onNext(true) happens synchronously, but onToggle runs inside the launched coroutine, so
        // it executes on the scope after this call returns. It always receives false.
        scope.launch {
            onToggle(false)
            delay(200L)
            onNext(false)
        }
    }
}
