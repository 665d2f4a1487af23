/*
 * Tracks the current page, a page count and an animated offset as Compose state. Offsets are
 * stored relative to currentPage × pageCount, and offsetFlow turns them back into a page position.
 * Page changes are not applied directly; they are recorded as a pending PagerAction.
 */
package com.lt.compose_views.compose_pager

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.Flow

class PagerState2 {



    private val currentPage = mutableStateOf(0)
    private val offsetAnimatable = Animatable(0f)



    // Emits 0 while pageCount is 0, otherwise -(offset / pageCount + current page)
    val offsetFlow: Flow<Float>
        get() =snapshotFlow {
            if(pageCount==0){
                0f
            }else{
                -(offsetAnimatable.value/pageCount+currentPageValue)
            }

        }
    /**
     * Reading any of these getters inside composition or snapshotFlow subscribes to changes.
     */
    val currentPageValue get() = currentPage.value
    val currentPageState get() = currentPage
    val currentPageAsState: State<Int> get() = currentPage
    val pageCount get() = pageCountState.value
    val offsetAnimatableValue get() = offsetAnimatable
    val offsetState get() = offsetAnimatable.asState()

    var orientation = Orientation.Horizontal
    private val pendingAction = mutableStateOf<PagerAction?>(null)

    val isOffsetAnimating get() = offsetAnimatable.isRunning
    private val pageCountState = mutableStateOf(0)
    internal fun setPageCount(count: Int) {
        pageCountState.value = count
    }




    suspend fun snapToOffset(value: Float) {
        // With pageCount 3 and page 2, snapToOffset(1.5) stores -4.5, and offsetFlow then emits
        // -(-1.5 + 2) = -0.5.
        offsetAnimatable.snapTo(value-pageCount * currentPageValue)
    }

    suspend fun snapToFraction(value: Float) {
        // The fraction is scaled by pageCount, so 0.5 with three pages snaps to an offset of 1.5.
        snapToOffset(value * pageCount)
    }

    suspend fun animateOffsetTo(value: Float) {
        offsetAnimatable.animateTo(value-pageCount * currentPageValue)
    }


    internal fun setPendingAction(action: PagerAction?) {
        pendingAction.value = action
    }

    /**
     * Returns the last requested action, or null if none has been requested.
     */
    fun getPendingAction() = pendingAction.value

    fun requestPage(page: Int) = setPendingAction(PagerAction.SetPage(page))

    /**
     * With current page 3, a request for 2 becomes PreviousPage and a request for 4 becomes
     * NextPage. Any other target, including 3 itself, becomes ScrollToPage.
     */
    fun requestScrollTo(page: Int) {
        val currentPage = currentPageValue
        when {
            page == currentPage - 1 -> {
                setPendingAction(PagerAction.PreviousPage)
            }
            page == currentPage + 1 -> {
                setPendingAction(PagerAction.NextPage)
            }
            else -> {
                setPendingAction(PagerAction.ScrollToPage(page))
            }
        }
    }

}
