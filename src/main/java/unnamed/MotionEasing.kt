package unnamed

import androidx.compose.animation.core.Easing

/**
 * The easing of the camera screen's panel motion (collapsed to expanded and back): a quadratic
 * ease-out, fast at the start and settling at the end; 0.5 gives 0.75.
 */
val MotionEasing: Easing = Easing { fraction -> 1f - (1f - fraction) * (1f - fraction) }
