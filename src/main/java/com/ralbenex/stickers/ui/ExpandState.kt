/*
 * Holds a collapsible value, progress, inside 0..endExpand and lets drags, nested scroll events
 * and flings move it. Deltas go through an inner ScrollableState that clamps each one to
 * valueRange and reports how much it used. As a NestedScrollConnection, it takes negative-y scroll
 * before the child and positive-y leftovers after it. As a FlingBehavior, it settles any mid-range
 * value to whichever end is nearer the midpoint. The snap and reset helpers call stopScroll first,
 * so a running animation cannot overwrite their direct writes afterward.
 */
package com.ralbenex.stickers.ui

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExpandState(
  endExpand: Float,
) : ScrollableState,
  NestedScrollConnection,
  FlingBehavior {

  val valueRange: ClosedFloatingPointRange<Float> = 0f..endExpand

  /**
   * Starts at the end of the range, so progressFraction begins at 1.
   */
  var progress by mutableFloatStateOf(valueRange.endInclusive)

  val nestedDispatcher = NestedScrollDispatcher()

  /**
   * Gates only dispatchRawDelta, and so nested scroll deltas; scroll blocks, animations and direct
   * snaps still move progress.
   */
  var isEnabled: Boolean = true

  /**
   * Example: range 0..200 with progress 50 gives 0.25.
   */
  val progressFraction: Float by derivedStateOf {
    (progress - valueRange.start) / (valueRange.endInclusive - valueRange.start)
  }

  val isAtStart get() = progress == valueRange.start

  val isAtEnd get() = progress == valueRange.endInclusive

  // region scrollable state

  private val scrollableState = ScrollableState { delta ->
    val newProgress = (progress + delta).coerceIn(valueRange)
    // Example: range 0..200, progress 180, delta 50 clamps to 200, so 20 is consumed and the other
    // 30 is left for the caller.
    val consumed = newProgress - progress
    // At a bound the clamp yields zero, and returning early skips a redundant state write.
    if (consumed == 0f) {
      // nothing consumed, leave the progress untouched
      return@ScrollableState consumed
    }

    progress = newProgress
    consumed
  }

  override val isScrollInProgress: Boolean by scrollableState::isScrollInProgress

  override val canScrollBackward: Boolean
    get() = progress > valueRange.start

  override val canScrollForward: Boolean
    get() = progress < valueRange.endInclusive

  override fun dispatchRawDelta(delta: Float): Float {
    // Returning 0 while disabled makes the nested scroll callbacks hand every delta on untouched.
    return if (isEnabled) scrollableState.dispatchRawDelta(delta) else 0f
  }

  override suspend fun scroll(
    scrollPriority: MutatePriority,
    block: suspend ScrollScope.() -> Unit
  ) {
    scrollableState.scroll(scrollPriority, block)
  }

  // endregion

  // region snap

  /**
   * Stop any ongoing animation and snap the value to the start
   */
  suspend fun stopAndSnapToStart(): Boolean {
    // Cancels any running scroll block so it cannot write progress after the jump below.
    stopScroll()
    if (progress == valueRange.start) return false

    progress = valueRange.start
    return true
  }

  /**
   * Stop any ongoing animation and snap the value to the end
   */
  suspend fun stopAndSnapToEnd(): Boolean {
    stopScroll()
    if (progress == valueRange.endInclusive) return false

    progress = valueRange.endInclusive
    return true
  }

  /**
   * Snap the value to the nearest end of [ClosedFloatingPointRange], unless it already sits on one.
   */
  suspend fun snapToNearestEnd() {
    val current = progress
    if (current == valueRange.start || current == valueRange.endInclusive) return

    // A value exactly on the midpoint goes to the start: with range 0..200, 100 goes to 0 and 101
    // goes to 200.
    val middle = (valueRange.start + valueRange.endInclusive) / 2f
    val target = if (current > middle) valueRange.endInclusive else valueRange.start
    scroll {
      // The snap spec reaches the target in one step but still goes through scrollBy, so the clamp
      // and isScrollInProgress apply.
      animateScrollBy(target, snap())
    }
  }

  /**
   * Animate to the start of [ClosedFloatingPointRange]. Returns false if the value is already there.
   */
  suspend fun animateExpandStart(
    animationSpec: AnimationSpec<Float> = spring()
  ): Boolean {
    if (progress == valueRange.start) {
      return false
    }
    scroll {
      animateScrollBy(
        valueRange.start,
        animationSpec
      )
    }
    return true
  }

  /**
   * Animate to the end of [ClosedFloatingPointRange]. Returns false if the value is already there.
   */
  suspend fun animateExpandEnd(
    animationSpec: AnimationSpec<Float> = spring()
  ): Boolean {
    if (progress == valueRange.endInclusive) {
      return false
    }
    scroll {
      animateScrollBy(
        valueRange.endInclusive,
        animationSpec
      )
    }
    return true
  }

  // endregion

  // region fling

  override suspend fun onPreFling(available: Velocity): Velocity {
    // The returned velocity counts as consumed: at an end performFling returns 0, so the child
    // gets the whole fling; mid-range it returns the input, taking all of it. Positive y is never
    // taken before the child.
    return if (available.y < 0f) {
      var remaining = 0f
      scroll { remaining = performFling(available.y) }
      available.copy(y = remaining)
    } else Velocity.Zero
  }

  /**
   * Runs for either direction after the child, with the same consumed rule as onPreFling.
   */
  override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
    var remaining = 0f
    scroll { remaining = performFling(available.y) }
    return available.copy(y = remaining)
  }

  override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
    return if (available.y < 0f) {
      // Negative y is taken first, clamped by the range; any remainder reaches the child.
      available.copy(y = dispatchRawDelta(available.y))
    } else Offset.Zero
  }

  override fun onPostScroll(
    consumed: Offset,
    available: Offset,
    source: NestedScrollSource,
  ): Offset {
    return if (available.y > 0f) {
      // Positive y reaches this only after the child has used what it can.
      available.copy(y = dispatchRawDelta(available.y))
    } else Offset.Zero
  }

  suspend fun flingToNearestEnd() {
    // With zero velocity this only settles a mid-range value to the nearer end.
    scroll { performFling(0f) }
  }

  /**
   * Make a fling animation to nearest end of [ClosedFloatingPointRange].
   */
  override suspend fun ScrollScope.performFling(
    initialVelocity: Float
  ): Float {
    val current = progress
    if (current == valueRange.start || current == valueRange.endInclusive) {
      return 0f
    }
    val middle = (valueRange.start + valueRange.endInclusive) / 2f
    val expandTarget = if (current > middle) valueRange.endInclusive else valueRange.start
    // Uses the default spring; the fling velocity is not fed into the animation.
    animateScrollBy(expandTarget)
    return initialVelocity
  }

  /**
   * Make an animation scroll for the underlying [progress] to [value].
   *
   * @param value target value
   * @param animationSpec animation curve
   */
  suspend fun ScrollScope.animateScrollBy(
    value: Float,
    animationSpec: AnimationSpec<Float> = spring()
  ) {
    var prevValue = progress
    // animate yields absolute values, which are turned into deltas; prevValue adds only what
    // scrollBy consumed, so a clamped step is not counted twice. Example: prev 100, frame value
    // 120 calls scrollBy(20).
    animate(prevValue, value, animationSpec = animationSpec) { currentValue, _ ->
      prevValue += scrollBy(currentValue - prevValue)
    }
  }

  // endregion

  /**
   * Stop any ongoing scroll, move the value to the start and then call [onDone].
   */
  fun resetToStart(
    coroutineScope: CoroutineScope,
    onDone: () -> Unit
  ) {
    // With nothing running, the reset and onDone happen at once on the caller's thread without
    // launching a coroutine.
    if (!isScrollInProgress) {
      if (progress != valueRange.start) {
        progress = valueRange.start
      }
      onDone()
      return
    }
    coroutineScope.launch {
      // Stopping first keeps an animation that is still running from moving progress after the
      // reset.
      stopScroll()
      if (progress != valueRange.start) {
        progress = valueRange.start
      }
      onDone()
    }
  }
}
