/*
 * Animates a scale value from presses on interactionSource. collectPressInteractions must be
 * called inside composition; it shrinks the scale toward 0.5 on press and springs it back to 1
 * otherwise, and value exposes the current scale.
 */
package unnamed

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.spring
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class ScaleAnimationState : State<Float> {
    /**
     * Lazy delays creation until after construction. Because restScale is declared later, eager
     * initialization would read it as 0f.
     */
    private val animationState by lazy {
        createAnimationState()
    }

    private fun createAnimationState() = AnimationState(initialValue = restScale)

    private val pressScale = 0.5f
    private val restScale = 1f

    override val value: Float
        get() = animationState.value

    val interactionSource = MutableInteractionSource()
    @Composable
    fun collectPressInteractions() {
        // collectLatest cancels a running animation when a new interaction arrives, so a release
        // during the press animation springs back from the current scale.
        LaunchedEffect(this) {
            interactionSource.interactions
                .let(::PressInteractionFlow)
                .distinctUntilChanged()
                .collectLatest { interaction ->
                    when (interaction) {
                        is PressInteraction.Press -> {
                            animationState.animateTo(pressScale)
                        }
                        else -> {
                            // Covers release and cancel; a damping ratio of 0.2 overshoots past 1
                            // before settling.
                            animationState.animateTo(restScale, spring(dampingRatio = 0.2f, stiffness = 1500f))
                        }
                    }

                }
        }
    }
}
