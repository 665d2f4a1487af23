/*
 * Shows the GPU filter panel: Render builds a small preview bitmap and a comparison painter in
 * background producers, hands them with the filter list to FilterUI, and maps taps to the view
 * model's shapeState. Selection and clicks share one renderer cache, so the effect stored on a tap
 * is what isSelect later reads back by filterId.
 */
package com.ralbenex.puzzle.controller.filter

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.google.accompanist.drawablepainter.DrawablePainter
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.controller.BaseController
import com.ralbenex.puzzle.render.PuzzleTouchRender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ArtEffectCategory
import unnamed.ControllerSource
import unnamed.FilterUI
import unnamed.GpuFilterEffect
import unnamed.LogUtils2
import unnamed.StableLayoutItem

class FilterController(xy: ControllerSource, render: PuzzleTouchRender) : BaseController(xy, render) {

    // At most 27 filters, leaving out those whose id is 2
    private val filters by lazy {
        // Built on first access, which is the first Render call.
        ArtEffectCategory { x: Int, _: Int -> x > 0 }.allItems
            .filter { it.packedSize.filterId != 2 }
            .take(27)
    }

    companion object {
        @JvmStatic
        private fun PuzzleViewModel.isSelect(m: StableLayoutItem): Boolean {
            if (m.isUnset()) {
                return shapeState.value == null
            }
            val raw = (shapeState.value as GpuFilterEffect?)?.filterId
            val g = m.packedSize
            return if (raw != null) raw == g.packed else false
        }
    }

    @Composable
    override fun Render(model: PuzzleViewModel, xy: Int) {

        // remember keeps one renderer across recompositions, so clicks and FilterUI use the same
        // cache.
        val c = remember { model.getGpuRenderer() }
        val context = LocalContext.current

        // Starts as null and stays null if rendering throws; the 200 size preview is rendered off
        // the main thread.
        val thumbnail = produceState<Bitmap?>(null) {
            withContext(Dispatchers.Default) {
                try {
                    value = model.renderPuzzle(context, false, false, false, 200)
                } catch (e: Exception) {
                    LogUtils2.log(e)
                }
            }
        }

        val comparePainter = produceState<Painter?>(null) {
            try {
                val drawable = model.createDrawable(context, false, IntSize(200, 20), Density(context))
                value = drawable?.let { DrawablePainter(it) }
            } catch (e: Exception) {
                LogUtils2.log(e)
            }
        }

        FilterUI(
            unfoldState = xy,
            isLandscape = isVisible,
            list = filters,
            painter = comparePainter.value,
            bitmap = thumbnail.value,
            cache = c,
            select = { model.isSelect(it) },
            click = {
                if (it.isUnset()) {
                    model.shapeState.value = null
                } else {
                    model.shapeState.value = c.acquire(it)
                }
            }
        )
    }

    override suspend fun onPointerInput(scope: AwaitPointerEventScope) {
    }

    override fun onReset() {
        // Called through refresh, so each refresh flips the panel between shown and hidden.
        setVisible(!isVisible)
    }

    override fun onStart() {
        setVisible(true)
    }

    override fun onStop() {

    }
}
