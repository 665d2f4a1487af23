/*
 * Shows a red frames-per-second label that a per-frame loop keeps up to date. Three remembered
 * states carry the frame count, the last sample time and the fps between composition and the frame
 * callback, which writes all three. The helpers below only get or set a state's value: the
 * frame-count, fps and last-time names sit on top of the generic Int and Long accessors.
 */
package unnamed

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Deprecated(message = "建议仅测试时使用")
@Composable
fun FpsText(
    modifier: Modifier = Modifier,
) {
    val frameCounter: MutableState<Int> = remember {
        mutableStateOf(0)
    }
    val fpsState: MutableState<Int> = remember {
        mutableStateOf(0)
    }
    // Reading fpsState during composition makes the label recompose whenever the callback writes a
    // new fps.
    val formattedString = "Fps: ${readFpsState(fpsState)}"

    // Because this starts at 0, the first sample divides by the whole clock value instead of a
    // five-frame span.
    val lastTimeNanos: MutableState<Long> = remember {
        mutableStateOf(0L)
    }
    Text(
        modifier = modifier,
        text = formattedString,
        color = Color.Red,
        style = MaterialTheme.typography.body1
    )
    // Keyed on Unit, the loop starts once with the composable and is cancelled when it leaves
    // composition; each pass suspends until the next frame.
    LaunchedEffect(Unit) {
        while (true) {
            // A new callback object is built each frame, but it keeps nothing itself, so counts
            // persist in the remembered states.
            withFrameMillis(
                FpsFrameCallback(
                    frameCounter,
                    lastTimeNanos,
                    fpsState
                )
            )
        }
    }
}

fun readIntState(state: MutableState<Int>): Int = state.value
fun writeIntState(state: MutableState<Int>, value: Int) { state.value = value }
fun readFpsState(state: MutableState<Int>): Int = state.value
fun writeFpsState(state: MutableState<Int>, value: Int) { state.value = value }
fun readLongState(state: MutableState<Long>): Long = state.value
fun writeLongState(state: MutableState<Long>, value: Long) { state.value = value }

fun readFrameCount(state: MutableState<Int>): Int = readIntState(state)
fun writeFrameCount(state: MutableState<Int>, value: Int) = writeIntState(state, value)

fun writeFps(state: MutableState<Int>, value: Int) = writeFpsState(state, value)

fun readLastTime(state: MutableState<Long>): Long = readLongState(state)
fun writeLastTime(state: MutableState<Long>, value: Long) = writeLongState(state, value)
