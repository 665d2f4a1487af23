/*
 * Shows snackbars from a SnackbarHostState as a centred, rounded message below the top edge, and
 * dismisses each one after a timeout or when the user presses anywhere. The host reads the state's
 * current data, starts a timer keyed to that data using getDurationMillis, and overlays a
 * full-size box whose pointer handler forwards events to dismissOnFinalPointerDown.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.platform.AccessibilityManager
import androidx.compose.ui.platform.LocalAccessibilityManager
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

val LocalSnackbarHostState: ProvidableCompositionLocal<SnackbarHostState> = staticCompositionLocalOf {
    defaultSnackbarHostState()
}

/**
 * This is the local's default factory, and it always throws, so every read of
 * LocalSnackbarHostState must happen under a provider.
 */
fun defaultSnackbarHostState(): SnackbarHostState {
    error("No SnackbarHost found!")
}

/** Attaches a node that reports every pointer event together with its pass to [onEvent]. */
fun Modifier.pointerEventModifier(onEvent: (PointerEvent, PointerEventPass) -> Unit): Modifier =
    this.then(PointerEventElement(onEvent))

fun dismissOnFinalPointerDown(
    data: SnackbarData,
    event: PointerEvent,
    pass: PointerEventPass,
) {
    // Only the Final pass with exactly one change counts, and multi-pointer events are ignored.
    // changedToDownIgnoreConsumed makes a press dismiss even when inner content already consumed
    // it.
    if (pass == PointerEventPass.Final && event.changes.size == 1) {
        val change = event.changes[0]
        if (change.changedToDownIgnoreConsumed()) {
            data.dismiss()
        }
    }
}

@Composable
fun CustomSnackbar(data: SnackbarData) {
    // The 100.dp top padding places the message below the top of the host's full-size box, and the
    // text stays centred with a minimum height of 52.dp.
    Box(
        modifier = Modifier
            .padding(top = 100.dp)
            .fillMaxWidthUpTo(0.8f, 300.dp)
            .background(
                Color(3003121664),
                RoundedCornerShape(8.dp)
            )
            .heightIn(min = 52.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = data.visuals.message,
            textAlign = TextAlign.Center,
            color = Color.White,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp, horizontal = 20.dp)
        )
    }
}

fun getDurationMillis(
    duration: SnackbarDuration,
    hasAction: Boolean,
    accessibilityManager: AccessibilityManager?,
): Long {
    // Indefinite maps to Long.MAX_VALUE, so the host's delay effectively never ends on its own.
    val original = when (duration) {
        SnackbarDuration.Indefinite -> Long.MAX_VALUE
        SnackbarDuration.Long -> 10000L
        SnackbarDuration.Short -> 3000L
    }
    if (accessibilityManager == null) {
        return original
    }
    // When accessibility services are present, the manager may lengthen the base timeout, and a
    // visible action counts as a control. Example: Short with no manager returns 3000.
    return accessibilityManager.calculateRecommendedTimeoutMillis(
        original,
        containsIcons = true,
        containsText = true,
        containsControls = hasAction,
    )
}

@Composable
fun CustomSnackbarHost(
    state: SnackbarHostState,
) {
    val data = state.currentSnackbarData
    val accessibilityManager = LocalAccessibilityManager.current
    // The effect is keyed on data, so a new snackbar cancels the previous timer and starts a fresh
    // one. After the delay the current item is dismissed.
    LaunchedEffect(data) {
        if (data != null) {
            val actionLabel = data.visuals.actionLabel
            val duration = getDurationMillis(
                duration = data.visuals.duration,
                hasAction = actionLabel != null,
                accessibilityManager = accessibilityManager,
            )
            delay(duration)
            data.dismiss()
        }
    }
    if (data == null) {
        return
    }
    // fillMaxSize makes the pointer handler cover the whole host area, so a press anywhere
    // dismisses the snackbar, not only a press on it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerEventModifier { event, pass ->
                dismissOnFinalPointerDown(data, event, pass)
            },
        contentAlignment = Alignment.TopCenter,
    ) {
        CustomSnackbar(data)
    }
}
