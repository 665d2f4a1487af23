/*
 * Compose modifier helpers: a conditional modifier builder, a looping shake animation that moves
 * content by a fraction of its own size, and shadow wrappers that all lead into shadowLayer, which
 * appends a ShadowElement and can clip to the same shape.
 */
package unnamed

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.floor

/**
 * Returns modifier itself when condition is false, so block runs only when it is needed.
 */
fun applyIf(modifier: Modifier, condition: Boolean, block: Modifier.() -> Modifier): Modifier =
    if (condition) {
        modifier.block()
    } else {
        modifier
    }

fun Modifier.shake(
    offset: Float,
    duration: Int = 1500,
    animate: Boolean = true,
    orientation: Orientation = Orientation.Horizontal
): Modifier = composed {
    // Holds the amplitude in pixels, known only after layout; for example, offset 0.05 on a 200 px
    // wide element gives 10 px.
    var shakeOffset by remember { mutableFloatStateOf(0f) }

    val infiniteTransition = rememberInfiniteTransition()
    // With animate, each cycle is a short shake followed by a pause three times its length:
    // duration 1500 gives a 375 ms tween after a 1125 ms delay. Without animate, the shake runs
    // continuously over the full duration.
    val animationSpec = remember(animate, duration) {
        TweenSpec<Float>(
            durationMillis = if (animate) {
                duration * 2 / 8
            } else {
                duration
            },
            // Zigzag 0 -> 1 -> 0 -> -1 -> 0, repeated twice over the animation
            easing = {
                val x = it * 8
                val step = floor(x).toInt()
                val fraction = x - step
                when (step % 4) {
                    // The input is scaled to eight segments, and step % 4 picks each segment's
                    // linear ramp; an input of 1 lands on step 8, which gives output 0.
                    1 -> 1f - fraction
                    2 -> -fraction
                    3 -> fraction - 1f
                    else -> fraction
                }
            },
            delay = if (animate) {
                duration * 6 / 8
            } else {
                0
            }
        )
    }
    // The eased output scales the target, so the translation swings between -shakeOffset and
    // +shakeOffset around zero.
    val offsetValue by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -shakeOffset,
        animationSpec = infiniteRepeatable(animationSpec),
        label = "shake"
    )

    onSizeChanged {
        // Orientation picks which dimension sets the amplitude and, below, which translation axis
        // the animated value drives.
        shakeOffset = offset * when (orientation) {
            Orientation.Vertical -> it.height
            Orientation.Horizontal -> it.width
        }
    }.graphicsLayer {
        when (orientation) {
            Orientation.Horizontal -> translationX = offsetValue
            Orientation.Vertical -> translationY = offsetValue
        }
    }

}

/**
 * A circle-shaped solidShadow with preset blur and a downward offset.
 */
fun Modifier.circleShadow(
    blurRadius: Dp = 6.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 6.dp,
    shadowColor: Color = Color(0x0F000000),
    backgroundColor: Color = Color(0xB3FFFFFF),
    clip: Boolean = false
): Modifier = solidShadow(blurRadius, offsetX, offsetY, shadowColor, backgroundColor, CircleShape, clip)

private fun Modifier.shadowLayer(
    blurRadius: Dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    shadowColor: Color,
    brush: Brush,
    shape: Shape = RectangleShape
): Modifier = then(ShadowElement(blurRadius, offsetX, offsetY, shadowColor, brush, shape))

@Stable
fun Modifier.shadow(
    blurRadius: Dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    shadowColor: Color,
    brush: Brush,
    shape: Shape = RectangleShape,
    clip: Boolean = false
): Modifier {
    val shadowed = shadowLayer(blurRadius, offsetX, offsetY, shadowColor, brush, shape)
    // The clip is added after the shadow layer in the chain, and only when clip is true.
    return if (clip) shadowed.clip(shape) else shadowed
}

/**
 * backgroundColor defaults to shadowColor and is wrapped in a SolidColor brush for shadow.
 */
@Stable
fun Modifier.solidShadow(
    blurRadius: Dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    shadowColor: Color,
    backgroundColor: Color = shadowColor,
    shape: Shape = RectangleShape,
    clip: Boolean = false
): Modifier = shadow(blurRadius, offsetX, offsetY, shadowColor, SolidColor(backgroundColor), shape, clip)
