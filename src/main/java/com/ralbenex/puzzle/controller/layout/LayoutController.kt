/*
 * Keeps a layout-picker panel registered in the view model while this controller is composed, and
 * resets the puzzle's state whenever a layout is chosen. Render registers the panel through a
 * DisposableEffect, so the panel is removed again when the effect is disposed. Choices from the
 * inline layout list and from the expanded panel both go through resetLayoutState, then scroll the
 * list inside a coroutine. Only the expanded-panel path unlocks the UI before scrolling. Touch
 * input is ignored.
 */
package com.ralbenex.puzzle.controller.layout

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.controller.BaseController
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.PuzzleLayoutBean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import unnamed.ControllerSource
import unnamed.LayoutUI
import unnamed.MediaFileBean
import unnamed.ExpendLayout
import unnamed.RatioUiSource

class LayoutController(source: ControllerSource, render: PuzzleTouchRender) :
    BaseController(source, render) {

    @Composable
    override fun Render(model: PuzzleViewModel, index: Int) {
        val adapterLazyState = model.listState
        val scope = rememberCoroutineScope()

        // Keying the effect on this controller means the panel is registered again only when the
        // controller instance changes. Disposal sets contentBuilder back to null.
        DisposableEffect(this) {
            bindAndDispose(model, this@LayoutController, scope, adapterLazyState, this)
        }

        LayoutUI(index, isVisible, model, adapterLazyState, { layoutIndex, ss ->
            onLayoutSwitched(this, model, scope, adapterLazyState, layoutIndex, ss)
        }, model.slotCount.intValue)
    }

    /**
     * 重置
     */
    override fun onReset() {
        super.onReset()
        // Reset flips visibility rather than forcing it off, so two resets in a row return it to
        // where it started.
        setVisible(!isVisible)
    }

    override fun onStart() {
        setVisible(true)
    }

    override fun onStop() {

    }

    override val defaultType: Int
        get() = 21

    /**
     * This controller handles no pointer events and returns at once.
     */
    override suspend fun onPointerInput(scope: AwaitPointerEventScope) = Unit

    companion object {
        @Composable
        fun LayoutPanel(
            model: PuzzleViewModel,
            controller: LayoutController,
            scope: CoroutineScope,
            listState: AdapterLazyState,
            paddingValues: PaddingValues
        ) {
            ExpendLayout(paddingValues, model, { layoutIndex, ss ->
                onLayoutPicked(controller, model, scope, listState, layoutIndex, ss)
            }, model.slotCount.intValue)
        }

        fun bindAndDispose(
            model: PuzzleViewModel,
            controller: LayoutController,
            scope: CoroutineScope,
            listState: AdapterLazyState,
            disposable: DisposableEffectScope
        ): DisposableEffectResult {
            // The lambda captures this scope and list state. It stays published only until
            // onDispose sets contentBuilder to null.
            model.contentBuilder = { paddingValues ->
                LayoutPanel(model, controller, scope, listState, paddingValues)
            }
            return disposable.onDispose {
                model.contentBuilder = null
            }
        }

        private fun onLayoutPicked(
            controller: LayoutController,
            model: PuzzleViewModel,
            scope: CoroutineScope,
            listState: AdapterLazyState,
            layoutIndex: Int,
            ss: PuzzleLayoutBean
        ) {
            controller.resetLayoutState(model, layoutIndex, ss)
            // Inside one coroutine, unlockUi runs before the animated scroll starts.
            // onLayoutSwitched only scrolls.
            scope.launch {
                model.unlockUi()
                listState.animateScrollToCenterItem2(model.slotCount.intValue)
            }
        }

        /**
         * 切换布局
         */
        fun onLayoutSwitched(
            controller: LayoutController,
            model: PuzzleViewModel,
            scope: CoroutineScope,
            listState: AdapterLazyState,
            layoutIndex: Int,
            ss: PuzzleLayoutBean
        ) {
            controller.resetLayoutState(model, layoutIndex, ss)
            scope.launch {
                listState.animateScrollToCenterItem(model.slotCount.intValue)
            }
        }
    }

    /**
     * The chosen index goes into slotCount. The three styles, the offsets, the margin and the
     * scroll are zeroed. The touch scale returns to 1, while the render's scale and progress are
     * set to 0.
     */
    private fun resetLayoutState(model: PuzzleViewModel, layoutIndex: Int, ss: PuzzleLayoutBean) {
        model.slotCount.intValue = layoutIndex
        model.defaultStyle.coerceAndSetValue(0f)
        model.overlayStyle.coerceAndSetValue(0f)
        model.pageStyle.coerceAndSetValue(0f)
        model.touchRender.offsetState.value = Offset.Zero
        // The ratio is forced to square only when the new layout hides ratio choice. Otherwise the
        // current ratio is kept.
        if (!ss.showRatio) {
            model.ratioState.value = RatioUiSource.square
        }
        model.touchRender.scaleState.floatValue = 1f
        model.marginId.intValue = 0
        model.offsetY.floatValue = 0F
        render.offsetFlow.value = Offset.Zero
        model.scrollX.floatValue = 0f
        render.scaleFlow.value = 0f
        render.progressFlow.value = 0f
        model.layoutState.value = ss

        val selectSlots = mutableListOf<MediaFileBean>()
        // This keeps only slots that already hold a media file, in their original order, so the
        // filled slots move to the front.
        model.slots.forEach { i ->
            val selectSlot = i.mediaFile != null
            if (selectSlot) {
                selectSlots.add(i)
            }
        }

        // fill up to 9 slots with empty entries
        val count = 9 - selectSlots.size
        // For example, 4 filled slots give a count of 5, and the list ends with 9 entries. With
        // more than 9 filled, count is negative, the range is empty and every filled slot is kept.
        for (i in 0 until count) {
            selectSlots.add(MediaFileBean(null))
        }
        // The existing slots list is emptied and refilled in place, not replaced by a new list.
        model.slots.clear()
        model.slots.addAll(selectSlots)
        // Shapes are rebuilt last, after the slots have been compacted and padded.
        model.shapes.value = model.createShapes(ss)
    }
}
