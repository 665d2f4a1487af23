package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.animateTo
import androidx.compose.animation.core.isFinished
import androidx.compose.animation.core.spring
import androidx.compose.foundation.MutatorMutex
import androidx.compose.ui.platform.AndroidUiDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn

/**
 * A coroutine [Flow] to hold and update animation value state.
 */
class AnimatedValue : Flow<AnimationState2> {
    private val mutex = MutatorMutex()
    private var animationsEnabled = true
    private var valueCallback: ((AnimationState2) -> Unit)? = null
    private var enabledCallback: ((Boolean) -> Unit)? = null

    var currentValue = AnimationState2.zeroValue
        private set

    var targetValue = AnimationState2.zeroValue
        private set

    private var animationSpec: AnimationSpec<AnimationState2> = spring()

    // Is the current target value the actual current value?
    var settled = true
        private set

    // Is animation happening now?
    var enabled: Boolean = false
        set(value) {
            // The callback fires only on transitions, not on repeated assignments.
            val changed = field != value
            field = value
            if (changed) enabledCallback?.invoke(field)
        }

    override suspend fun collect(collector: FlowCollector<AnimationState2>) {
        // MutatorMutex cancels any collection already inside mutate, so only the newest collector
        // receives values and owns valueCallback. currentValue restarts from targetValue.
        mutex.mutate {
            currentValue = targetValue
            createValueFlow()
                .flowOnMain()
                .collect(ValueSettingCollector(this@AnimatedValue, collector))
        }
    }

    // Animates between incoming values on the main dispatcher.
    private fun Flow<AnimationState2>.flowOnMain(): Flow<AnimationState2> = channelFlow {
        // The value to start animating from, if we need to animate to a new value.
        var lastSettledValue: AnimationState2? = null
        // The animationState that's currently animating, or is about to animate. We're only ever
        // running one at a time. If this is non-null, then it's new and hasn't finished yet.
        // This is not set for quick updates.
        var activeAnimation: AnimationState<AnimationState2, AnimationVector4D>? = null

        // Sends the value directly, without animating to it.
        suspend fun sendValue(value: AnimationState2) {
            send(value)
            lastSettledValue = value
            // Clearing this means the next animation starts with no inherited velocity.
            activeAnimation = null
            settled = true
        }

        // Each new target cancels the running animation block. startedAnimation is read before
        // activeAnimation is replaced, so its velocity carries into the new animation.
        collectLatest { value: AnimationState2 ->
            val startedAnimation = activeAnimation
            // On the first value lastSettledValue is null, so from equals to and the value is sent
            // without animating.
            val fromValue = lastSettledValue ?: value
            val toValue = fromValue.mergeWith(value)
            // If we're not supposed to be animating right now, or there is nothing to animate,
            // then skip the animation and set the value immediately.
            if (!animationsEnabled || fromValue == toValue) {
                sendValue(toValue)
            } else {
                // Take the initial velocity from the previous animation state, if there is one.
                val newAnimationState = AnimationState(
                    typeConverter = AnimationState2.vectorConverter(),
                    initialValue = fromValue,
                    initialVelocityVector = startedAnimation?.velocityVector
                )
                // Whether the previous animation was still running when the new target arrived.
                val interruptedAnimation = startedAnimation != null && !startedAnimation.isFinished
                // Can't set this until after we've read its last properties.
                activeAnimation = newAnimationState
                try {
                    enabled = true
                    settled = false
                    newAnimationState.animateTo(
                        targetValue = toValue,
                        animationSpec = animationSpec,
                        // Continue sequentially when interrupting a running animation.
                        sequentialAnimation = interruptedAnimation
                    ) {
                        // Stop the animation if animations were disabled in the meantime.
                        if (!animationsEnabled) {
                            // Throwing from the frame block is the only way to stop animateTo
                            // mid-run; the exception is caught below, so the flow keeps
                            // collecting. The target value is sent there instead.
                            throw AnimationDisabledException()
                        }
                        val frameValue = this.value
                        // A frame counts as a start point only if the channel accepted it, so an
                        // interrupted animation resumes from the last value actually delivered.
                        val isFailure = trySend(frameValue).isFailure
                        if (!isFailure) {
                            // If it was successfully sent, save this in case this animation gets interrupted
                            lastSettledValue = frameValue
                        }
                    }
                    // The animation completed.
                    settled = true
                } catch (e: AnimationDisabledException) {
                    // Jump straight to the target; the animation value stuff is reset below.
                    sendValue(toValue)
                } catch (e: Throwable) {
                    // This shouldn't happen, but make sure to never leave animation in a weird
                    // state if something goes wrong.
                    enabled = false
                    // This includes the cancellation collectLatest raises when a new target
                    // arrives. enabled drops to false and the next animation raises it again, so
                    // the callback can fire twice. Rethrowing lets the cancellation propagate.
                    throw e
                }
                enabled = false
                activeAnimation = null
            }
        }
    }.flowOn(AndroidUiDispatcher.Main)

    private fun createValueFlow(): Flow<AnimationState2> = callbackFlow {
        valueCallback = { newValue -> trySend(newValue) }
        // Clearing the callback on close stops updateTarget from sending into a closed channel.
        awaitClose { valueCallback = null }
    }

    fun disableAnimations() {
        this.animationsEnabled = false
    }

    fun setEnabledCallback(callback: ((enabled: Boolean) -> Unit)?) {
        this.enabledCallback = callback
    }

    fun setAnimationSpec(animationSpec: AnimationSpec<AnimationState2>) {
        this.animationSpec = animationSpec
    }

    fun updateTarget(value: AnimationState2, animateChange: Boolean = true) {
        // The mode is stored even when the value is unchanged, and each call overrides
        // disableAnimations.
        this.animationsEnabled = animateChange
        if (value == targetValue) {
            return
        }
        targetValue = value
        valueCallback?.invoke(value)
    }

    fun setTargetValue(value: AnimationState2) {
        updateTarget(value, animateChange = true)
    }

    fun snapTo(value: AnimationState2) {
        updateTarget(value, animateChange = false)
        // currentValue changes immediately, before the flow emits the value.
        currentValue = value
    }

    class AnimationDisabledException : CancellationException("Animation disabled")

    private class ValueSettingCollector(
        private val animatedValue: AnimatedValue,
        private val downstream: FlowCollector<AnimationState2>
    ) : FlowCollector<AnimationState2> {
        override suspend fun emit(value: AnimationState2) = setValueAndEmit(value)

        private suspend fun setValueAndEmit(value: AnimationState2) {
            // currentValue is updated before downstream sees the value, so downstream reads match
            // the emitted value.
            animatedValue.currentValue = value
            downstream.emit(value)
        }
    }
}
