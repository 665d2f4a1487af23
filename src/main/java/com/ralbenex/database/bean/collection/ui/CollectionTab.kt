/*
 * Draws a 24dp collection icon whose scale is held in a remembered Animatable and applied through
 * a graphics layer. A tap runs the latest onClick first, then launches a coroutine that vibrates
 * and animates the scale down and back up. Each tap starts its own coroutine.
 */
package com.ralbenex.database.bean.collection.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R
import kotlinx.coroutines.launch
import unnamed.Haptics

/**
 * The collection entry of a material tab row: the collection icon (filled while [selected]); a tap
 * vibrates, shrinks the icon and springs it back, as [animateCollectionClickable] does, and calls
 * [onClick].
 */
@Composable
fun animateCollectionClickableModifier(
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val scale = remember { Animatable(1f) }
    val scope = rememberCoroutineScope()
    // pointerInput(Unit) never restarts, so the tap handler reads onClick through this state to
    // call the newest lambda rather than the first one.
    val currentOnClick = rememberUpdatedState(onClick)
    Image(
        painterResource(if (selected) R.drawable.ic_collection_selected else R.drawable.ic_collection),
        contentDescription = null,
        modifier = modifier
            .size(24.dp)
            .graphicsLayer {
                // The scale is read inside the layer block, so the animation only redraws the
                // layer and does not recompose.
                scaleX = scale.value
                scaleY = scale.value
            }
            .pointerInput(Unit) {
                detectTapGestures(onTap = {
                    currentOnClick.value()
                    scope.launch {
                        Haptics.vibrate(100L)
                        // A new animateTo on the same Animatable cancels a running one, so rapid
                        // taps restart the shrink. A damping ratio of 0.5 lets each spring
                        // overshoot slightly.
                        scale.animateTo(0.9f, spring(dampingRatio = 0.5f, stiffness = 1000f))
                        scale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 1000f))
                    }
                })
            }
    )
}
