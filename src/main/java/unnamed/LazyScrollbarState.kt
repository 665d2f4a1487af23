/*
 * Adapts a LazyListState to a scrollbar slider by turning presses and drags into a scroll fraction
 * that scrollTo maps to an item index plus a pixel offset. Thumb size, thumb offset and the
 * enabled flag are read from State; only dragging and scrollFraction are written. onPress starts a
 * drag by setting dragging, onDrag moves only while it is set, and reset clears it.
 */
package unnamed

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.floor

class LazyScrollbarState(
  private val thumbSize: State<Float>,
  private val thumbOffset: State<Float>,
  private val enabled: State<Boolean>,
  private val dragging: MutableState<Boolean>,
  private val scrollFraction: MutableFloatState,
  private val startFraction: State<Float>,
  private val firstItemInfo: State<LazyListItemInfo?>,
  private val thumbMode: State<ScrollMode>,
  private val reversed: State<Boolean>,
  private val endFraction: State<Float>,
  private val lazyListState: LazyListState,
  private val scope: CoroutineScope
) : SliderState2<Int> {
  private val draggingState = dragging

  override fun getOffset(): State<Float> = thumbSize

  override fun getProgress(): State<Float> = thumbOffset

  override fun getValue3(): Int = firstVisibleIndex.value

  override fun isActive(): State<Boolean> = draggingState

  override fun isDragging(): State<Boolean> = enabled

  override fun onDrag(position: Float, containerSize: Float) {
    val delta = if (reversed.value) -position else position
    if (isActive().value) {
      // Drag deltas are added to the stored fraction rather than mapped from the absolute
      // position, so the thumb keeps its grab point; a 30px drag in a 600px track adds 0.05.
      scrollTo(scrollFraction.floatValue + delta / containerSize)
    }
  }

  override fun onPress(position: Float, containerSize: Float) {
    if (containerSize <= 0) return
    var pos = if (reversed.value) {
      (containerSize - position) / containerSize
    } else {
      position / containerSize
    }
    // In reversed layout the thumb's start, measured from the pressed side, is 1 minus its offset
    // minus its size.
    val from = if (reversed.value) {
      1f - getProgress().value - getOffset().value
    } else {
      getProgress().value
    }
    when (thumbMode.value) {
      ScrollMode.Full -> {
        // A press off the thumb jumps the list there, while a press on it leaves the list in place
        // and only stores the thumb start as the base for drag deltas.
        if (!(pos in from..(from + getOffset().value))) {
          scrollTo(pos)
        } else {
          pos = from
          setScroll(pos)
        }
        dragging.value = true
      }
      ScrollMode.Thumb -> {
        // In Thumb mode a press off the thumb is ignored and starts no drag.
        if (pos in from..(from + getOffset().value)) {
          pos = from
          setScroll(pos)
          dragging.value = true
        } else {
          return
        }
      }
      else -> {}
    }

  }

  override fun reset() {
    dragging.value = false
  }

  private val firstVisibleIndex = derivedStateOf { lazyListState.firstVisibleItemIndex }

  private fun scaledFraction(viewportFraction: Float): Float {
    // Example: start 0.1 and end 0.2 turn 10 items into 11.25.
    return if (startFraction.value < endFraction.value) viewportFraction * (1 - startFraction.value) / (1 - endFraction.value) else viewportFraction
  }


  private fun setScroll(fraction: Float) {
    // Keeps the thumb inside the track: a 0.25 thumb clamps the fraction to 0..0.75.
    val maxScrollFraction = (1f - getOffset().value).coerceAtLeast(0f)
    scrollFraction.floatValue = fraction.coerceIn(0f, maxScrollFraction)
  }

  // Jumps to the item at the fraction, then scrolls by the remaining part of that item.
  private fun scrollTo(fraction: Float) {
    setScroll(fraction)

    // Example: 40 items at fraction 0.31 give 12.4, so the list jumps to item 12 and then scrolls
    // 0.4 of the first item's size.
    val target = scaledFraction(lazyListState.layoutInfo.totalItemsCount * scrollFraction.floatValue)
    val index = floor(target).toInt()
    val offsetItems = target - floor(target)

    scope.launch {
      lazyListState.scrollToItem(index, 0)
      // Read only after scrollToItem returns; with no first item the extra scroll is zero.
      val eOffset = with(firstItemInfo.value) {
        if (this != null) size * offsetItems else 0f
      }

      lazyListState.scrollBy(eOffset)
    }
  }
}
