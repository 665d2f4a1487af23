/*
 * Drives a border-editing panel in Compose. On entering composition it resets the fit transform of
 * each of the model's shapes and clears their centering flag. It then forwards three percentage
 * sliders into model fields and the touch renderer's flows. The option list (string ids for
 * margin, radius and spacing) comes from the layout bean and is rebuilt on every layoutState
 * change, which also keeps marginId on a listed option.
 */
package com.ralbenex.puzzle.controller.border

import androidx.collection.IntList
import androidx.collection.emptyIntList
import androidx.collection.intListOf
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.controller.BaseController
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.PuzzleLayoutBean
import kotlinx.coroutines.flow.map
import unnamed.BorderUI
import unnamed.ControllerSource

class BorderController(
    source: ControllerSource,
    render: PuzzleTouchRender
) : BaseController(source, render) {

    @Composable
    override fun Render(model: PuzzleViewModel, index: Int) {
        // Keyed on model, so the reset runs once per model instance. Failures while reading shapes
        // are swallowed, and disposal only clears needsCenter again.
        DisposableEffect(key1 = model) {
            try {
                val borderShapes = model.shapes.value
                borderShapes?.forEach {
                    it.resetFitTransform()
                    it.needsCenter = false
                }
            } catch (_: Exception) {
            }
            onDispose {
                try {
                    val borderShapes = model.shapes.value
                    borderShapes?.forEach {
                        it.needsCenter = false
                    }
                } catch (_: Exception) {
                }
            }
        }
        // Slider values arrive as percentages and are scaled to 0..1
        LaunchedEffect(model.defaultStyle) {
            // For example, a default slider at 50 becomes 0.5, stored as offsetY and sent as a
            // horizontal offset scaled by zoom. With zoom 2 that gives Offset(1.0, 0). Zoom is
            // read at each emission, so a zoom change alone does not re-emit.
            model.defaultStyle.getValueStateFlow()
                .map { it / 100f }
                .collect { model.offsetY.floatValue = it; render.offsetFlow.value = Offset(model.zoom.floatValue * it, 0f) }
        }
        LaunchedEffect(model.overlayStyle) {
            // The same fraction feeds both scrollX and the renderer's progress.
            model.overlayStyle.getValueStateFlow()
                .map { it / 100f }
                .collect { model.scrollX.floatValue = it; render.progressFlow.value = it }
        }
        LaunchedEffect(model.pageStyle) {
            model.pageStyle.getValueStateFlow()
                .map { it / 100f }
                .collect { render.scaleFlow.value = it }
        }
        val borderList by produceStateBorderList(model)

        val visible = isVisible

        BorderUI(index, visible, model, model.defaultStyle, model.pageStyle, model.overlayStyle, borderList, { model.marginId.intValue = it }, model.marginId.intValue)
    }

    override suspend fun onPointerInput(scope: AwaitPointerEventScope) {

    }

    override fun onReset() {
        super.onReset()
        // Visibility is flipped rather than set, so two resets in a row restore the earlier state.
        setVisible(!isVisible)
    }

    override fun onStart() {
        setVisible(true)
    }

    override fun onStop() {

    }

    @Composable
    fun produceStateBorderList(model: PuzzleViewModel): State<IntList> {
        // Built synchronously so the first frame already has options before the flow's first
        // emission.
        val borderList = remember(model) {
            buildBorderList(model.layoutState.value)
        }

        return produceState(borderList, model) {
            snapshotFlow { model.layoutState.value }
                .collect { bean ->
                    val list = buildBorderList(bean)
                    value = list

                    // If the selected id is missing from the new list, selection falls back to the
                    // first entry. An empty list leaves marginId unchanged.
                    if (!list.contains(model.marginId.intValue) && list.isNotEmpty()) {
                        model.marginId.intValue = list.first()
                    }
                }
        }
    }

    private fun buildBorderList(bean: PuzzleLayoutBean?): IntList {
        return when {
            bean == null -> emptyIntList()
            // Spacing appears only when both padding and radius are shown.
            bean.showPadding && bean.showRadius -> intListOf(R.string.margin, R.string.radius, R.string.spacing)
            bean.showPadding -> intListOf(R.string.margin)
            bean.showRadius -> intListOf(R.string.radius)
            else -> emptyIntList()
        }
    }
}
