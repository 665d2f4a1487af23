/*
 * Gives an element a shrink-on-press effect. A pointer handler sets a remembered pressed flag on
 * each gesture's down and clears it on its end; the flag picks an animated scale target, and a
 * graphics layer applies that scale to both axes.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Shrinks the element by [amount] (0.05 = 5%) while a finger is down on it; the touch is only
 * watched, so a clickable before it still gets it.
 */
fun Modifier.pressScale(amount: Float): Modifier = composed {
    var pressed by remember { mutableStateOf(false) }
    // With amount 0.05 the target is 0.95 while pressed and 1 otherwise; each flag change animates
    // rather than jumps.
    val scale by animateFloatAsState(if (pressed) 1f - amount else 1f, label = "pressScale")
    this
        .pointerInput(Unit) {
            awaitEachGesture {
                // The Initial pass with requireUnconsumed false still sees a down that another
                // handler consumes.
                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                pressed = true
                // Returns on lift and on cancel alike, so either one restores full size.
                waitForUpOrCancellation(PointerEventPass.Initial)
                pressed = false
            }
        }
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
}
