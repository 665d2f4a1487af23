/*
 * Supplies composition-local wrappers and pointer modifiers for composables. The watchTouch
 * modifier goes through composed into watchTouchEvent, which builds one WatchTouchHandler per call
 * site and attaches it with pointerInput. The consumeOtherPointers modifier attaches the shared
 * TrackPointerHandler object instead. Both content wrappers replace the indication with
 * NoIndication.instance and provide the network tag value.
 */
package unnamed

import androidx.compose.foundation.LocalIndication
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.ralbenex.commont.widget.compose.NoIndication

@Composable
fun watchTouchEvent(onDown: () -> Unit, onUp: () -> Unit, modifier: Modifier): Modifier {
    // The handler reads the latest callbacks through these states, so it survives recomposition
    val currentOnDown = rememberUpdatedState(onDown)
    val currentOnUp = rememberUpdatedState(onUp)
    // The State objects from rememberUpdatedState stay the same across recompositions, so this
    // handler is built once per call site.
    val watchTouchHandler = remember(currentOnDown, currentOnUp) {
        WatchTouchHandler(currentOnDown, currentOnUp)
    }
    // The Unit key never changes, so the input block is not restarted because of a key.
    return modifier.pointerInput(Unit, watchTouchHandler)
}

@Composable
fun WithNoRippleIndication(
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalIndication provides NoIndication.instance,
        LocalProvider.netTagLocal provides NetworkTagViewModel.Companion.NetTagLocalKey.value,
        content = content,
    )
}

@Composable
fun WithNoRippleIndicationAndLtr(content: @Composable () -> Unit) {
    // Adds a forced left-to-right layout direction to the same locals WithNoRippleIndication
    // provides.
    CompositionLocalProvider(
        LocalIndication provides NoIndication.instance,
        LocalLayoutDirection provides LayoutDirection.Ltr,
        LocalProvider.netTagLocal provides NetworkTagViewModel.Companion.NetTagLocalKey.value,
        content = content,
    )
}

fun Modifier.consumeOtherPointers() = pointerInput(Unit, TrackPointerHandler)

/**
 * composed is needed because watchTouchEvent calls remember and other composables, and this is the
 * modifier being extended.
 */
fun Modifier.watchTouch(onDown: () -> Unit, onUp: () -> Unit) = composed {
    watchTouchEvent(onDown, onUp, this)
}
