package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset

import com.telsatec.oneclickcutout.OneClickCutoutViewModel

@Composable
fun ControllerUI(
    modifier: Modifier,
    currentIndex: Int,
    tool: AbstractCutoutTool,
    viewModel: OneClickCutoutViewModel,
    holder: SaveableStateHolder
) {
    // Index 1 pins the content to the top over a white background; every other index anchors it to
    // the bottom with no fill.
    val contentAlignment = if (currentIndex == 1) Alignment.TopCenter else Alignment.BottomCenter
    val backgroundModifier = modifier.then(
        if (currentIndex == 1) Modifier.background(Color.White) else Modifier
    ).consumeOtherPointers()
    val currentTool = tool.createLayerHost(viewModel)

    val transitionSpec: AnimatedContentTransitionScope<CutoutLayerHost>.() -> ContentTransform =
        remember(currentIndex) {
            {
                controllerTransition(currentIndex, this)
            }
        }

    AnimatedContent(
        targetState = currentTool,
        contentAlignment = contentAlignment,
        label = "ControllerAnimatedContent",
        modifier = backgroundModifier,
        transitionSpec = transitionSpec,
        content = { it.render(viewModel, holder, currentIndex) },
    )
}

/**
 * The enter animations wait 90 ms, which is exactly how long the exit takes, so the old content is
 * gone before the new one appears.
 */
private fun controllerTransition(
    currentIndex: Int,
    transScope: AnimatedContentTransitionScope<CutoutLayerHost>
): ContentTransform = if (currentIndex == 1) {
    // Index 1 fades in while growing from 92% scale.
    fadeIn(
        // Customize the duration and delay of the animation
        animationSpec = tween(durationMillis = 220, delayMillis = 90)
    ) + scaleIn(
        animationSpec = tween(durationMillis = 220, delayMillis = 90),
        initialScale = 0.92f
    ) togetherWith fadeOut(animationSpec = tween(durationMillis = 90))
} else {
    // Other indices rise from one full height below and leave by sliding down their own height.
    fadeIn(
        animationSpec = tween(durationMillis = 220, delayMillis = 90)
    ) + slideIn(
        animationSpec = tween(durationMillis = 220, delayMillis = 90),
        initialOffset = { IntOffset(0, it.height) },
    ) togetherWith slideOut(
        animationSpec = tween(durationMillis = 90),
        targetOffset = { IntOffset(0, it.height) },
    )
}
