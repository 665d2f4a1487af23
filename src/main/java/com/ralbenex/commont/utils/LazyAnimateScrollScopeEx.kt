/*
 * Adds scroll-distance and animation helpers to a lazy list scroll scope, delegating the standard
 * scope members to a LazyLayoutScrollScope built from the same list state. calculateScrollOffset
 * estimates the pixel distance to an item from the average size of the visible items.
 * findVisibleItem looks up an item that is currently laid out, and createAnimationSpec turns a
 * distance into a tween length.
 */
package com.ralbenex.commont.utils

import android.util.Log
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyLayoutScrollScope
import androidx.compose.foundation.lazy.layout.LazyLayoutScrollScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.min

@OptIn(ExperimentalFoundationApi::class)
class LazyAnimateScrollScopeEx(val listState: LazyListState, scope: ScrollScope) :
    LazyLayoutScrollScope by LazyLayoutScrollScope(listState, scope) {

    companion object {
        val MAX_SCROLL_DISTANCE: Dp = 2500.dp
        val NEAR_SCROLL_DISTANCE: Dp = 50.dp
        val MID_SCROLL_DISTANCE: Dp = 1500.dp

        const val DEBUG = false
        const val TAG = "LazyAnimateScrollScopeEx"
    }

    /**
     * A CancellationException that carries an index and an animation state, so throwing it ends
     * the running coroutine as a cancellation rather than as a failure.
     */
    class ItemFoundInScroll(
        val index: Int,
        val animationState: AnimationState<Float, AnimationVector1D>
    ) : CancellationException()


    /**
     * The message lambda is evaluated only when DEBUG is true.
     */
    fun log(msg: () -> String) {
        if (DEBUG) {
            Log.d(TAG, msg.invoke())
        }
    }

    fun calculateScrollOffset(targetIndex: Int, offset: Int): Float {
        val layoutInfo = listState.layoutInfo
        // The average visible item size plus the spacing serves as the size of one item step. For
        // example, items of 100 px with 10 px spacing give 110. Going from first index 2 at offset
        // 30 to index 5 with offset -500 gives 3 steps of 330 px, the offset is capped to -110,
        // and 220 - 30 returns 190.
        val pageSize =
            layoutInfo.visibleItemsInfo.sumOf { it.size } / layoutInfo.visibleItemsInfo.size +
                    layoutInfo.mainAxisItemSpacing
        val currentFirstPageScrollOffset = firstVisibleItemScrollOffset
        val pageCount = targetIndex - firstVisibleItemIndex
        val pageOffsetToFirstVisibleItem = pageCount * pageSize

        // The offset is capped at one page in either direction
        val cappedOffset = min(abs(offset), pageSize).let { if (offset < 0) it * -1 else it }
        val offsetInPages = pageOffsetToFirstVisibleItem + cappedOffset
        val finalDistance = offsetInPages - currentFirstPageScrollOffset
        return finalDistance.toFloat()
    }

    fun findVisibleItem(index: Int): LazyListItemInfo? {
        return listState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    }

    // Linear tween whose duration follows the distance; spring when the speed is not positive
    fun createAnimationSpec(
        start: Float,
        end: Float,
        durationPerPixel: Float
    ): AnimationSpec<Float> {
        if (durationPerPixel <= 0f) return spring()
        // For example, start 0, end 600 and durationPerPixel 2 give a 300 ms tween.
        return tween(
            durationMillis = (abs(start - end) / durationPerPixel).toInt(),
            easing = LinearEasing
        )
    }
}
