/*
 * Shows short text tips from a Flow in a popup placed by an alignment and pixel offset, and hides
 * them after two seconds or on dismissal. SimpleTipWindow keeps two remembered states, the latest
 * tip and a visibility flag, which the flow collector writes and the composition reads.
 * SimpleTipPopup builds the position provider and sizes TipContent by window width.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.window.core.layout.WindowSizeClass
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

fun isTipVisible(state: MutableState<Boolean>) = state.value
private fun setTipVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
private fun hideTip(state: MutableState<Boolean>) {
    setTipVisible(state, false)
}

private fun getTip(state: MutableState<Triple<String, Alignment?, IntOffset>>) =
    state.value

private fun setTip(
    state: MutableState<Triple<String, Alignment?, IntOffset>>,
    value: Triple<String, Alignment?, IntOffset>
) {
    state.value = value
}

@Composable
fun SimpleTipWindow(
    tipFlow: Flow<Triple<String, Alignment?, IntOffset>>
) {
    val isVisible = remember { mutableStateOf(false) }
    val tip = remember {
        mutableStateOf<Triple<String, Alignment?, IntOffset>>(
            Triple("", null, IntOffset.Zero)
        )
    }
    // Keyed on the current tip, so storing a new tip cancels and restarts this collection;
    // collectLatest also drops handling of a value once the next one arrives.
    LaunchedEffect(getTip(tip)) {
        tipFlow.collectLatest { value ->
            if (value.first.isBlank()) {
                // Blank text acts as a hide command and leaves the last stored tip in place.
                setTipVisible(isVisible,false)
            } else {
                setTip(tip,value)
                setTipVisible(isVisible,true)
            }
        }
    }

    // While hidden, the popup leaves composition, which also cancels its auto-dismiss timer.
    if (!isTipVisible(isVisible)) return

    SimpleTipPopup(
        text = getTip(tip).first,
        alignment = getTip(tip).second,
        offset = getTip(tip).third,

    ) {
        // Both outside dismissal and the two-second timer only clear the flag; the stored tip
        // stays until the next one arrives.
        hideTip(isVisible)
    }
}

@Composable
fun TipContent(
    wide:Boolean,
    text: String
) {
    Box(
        modifier = Modifier
            .then(
                if (wide) {
                    // Windows at least the medium width breakpoint wrap the text with 10dp side
                    // margins; narrower ones take 60% of the available width.
                    Modifier.padding(horizontal = 10.dp)
                } else Modifier.fillMaxWidth(0.6f)
            )
            .background(
                color = Color(0, 0, 0, 200),
                shape = RoundedCornerShape(20.dp)
            )
            .padding(horizontal = 16.dp, vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun SimpleTipPopup(
    text: String,
    alignment: Alignment?,
    offset: IntOffset = IntOffset.Zero,
    onDismiss: () -> Unit
) {
    // Rebuilt only when alignment or offset changes; a null alignment falls back to
    // DefaultPopupAlignment().
    val positionProvider = remember(alignment, offset) {
        PopupAlignmentPositionProvider(alignment ?: DefaultPopupAlignment(), offset)
    }
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
    val wideWindow = windowSizeClass.isWidthAtLeastBreakpoint(WindowSizeClass.WIDTH_DP_MEDIUM_LOWER_BOUND)
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss
    ) {
        TipContent(wideWindow,text)
    }
    // 显示 2 秒后自动关闭
    LaunchedEffect(text) {
        // Keyed on text, so a tip with new text restarts the two-second wait, while a repeat of
        // the same text keeps the running one.
        delay(2000)
        onDismiss()
    }
}
