/*
 * Shows the ratio picker and applies a chosen ratio to the view model. Applying a ratio clears
 * each shape's centering flag, stores the ratio, resets the touch render's pan and zoom, and
 * scrolls the shape list to the picked item. The controller ignores pointer input.
 */
package com.ralbenex.puzzle.controller.ratio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.controller.BaseController
import com.ralbenex.puzzle.render.PuzzleTouchRender
import kotlinx.coroutines.launch
import unnamed.ControllerSource
import unnamed.RatioUi

class RatioController(sender: ControllerSource, canvas: PuzzleTouchRender) : BaseController(sender, canvas) {
    @Composable
    override fun Render(model: PuzzleViewModel, i: Int) {
        val extraStateAdapter = model.shapeLazyState
        val coroutineScope = rememberCoroutineScope()
        RatioUi(pd = i, visible = isVisible, model, extraStateAdapter, { j, ratio ->
            model.shapes.value?.forEach { shape ->
                shape.needsCenter = false
            }
            model.ratioState.value = ratio
            // The offset is reset to zero and the scale to 1, so the new ratio starts unpanned and
            // unzoomed.
            model.touchRender.offsetState.value = Offset.Zero
            model.touchRender.scaleState.floatValue = 1f
            coroutineScope.launch {
                // A negative j skips scrolling. The scope comes from rememberCoroutineScope, so
                // the scroll is cancelled if Render leaves composition.
                if (j >= 0) extraStateAdapter.animateScrollToCenterItem2(j)
            }
        }, model.ratioState.value)
    }

    override suspend fun onPointerInput(scope: AwaitPointerEventScope) {
    }

    override fun onReset() {
        super.onReset()
        // Visibility is flipped after the base reset, so repeated resets alternate between showing
        // and hiding the picker.
        setVisible(!isVisible)
    }

    override fun onStop() {

    }

    override fun onStart() {
        setVisible(true)
    }
}
