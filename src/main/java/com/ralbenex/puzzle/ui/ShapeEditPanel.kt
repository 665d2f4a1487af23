package com.ralbenex.puzzle.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.R
import com.ralbenex.puzzle.shape.BasePuzzleShape
import unnamed.MediaFileBean
import unnamed.MediaPicker

/**
 * The panel of the selected cell: replace its photo, mirror it horizontally or vertically, empty
 * the cell, and the quit button that ends the selection. [land] is 1 in landscape, where the
 * actions stand in a column.
 */
@Composable
fun ShapeEditPanel(model: PuzzleViewModel, land: Int) {
    val shape = model.touchRender.shapeState.value ?: return
    val actions = listOf(
        R.drawable.ic_puzzle_replace to R.string.replace,
        R.drawable.ic_puzzle_flip_h to R.string.flip_h,
        R.drawable.ic_puzzle_flip_v to R.string.flip_v,
        R.drawable.ic_puzzle_delete to R.string.delete,
    )
    Column(Modifier.fillMaxSize().background(model.history.backgroundColor())) {
        Image(
            painter = painterResource(R.drawable.ic_puzzle_quit),
            contentDescription = null,
            modifier = Modifier.padding(12.dp).size(24.dp).clickable { deselect(model, shape) },
        )
        val items: @Composable () -> Unit = {
            actions.forEachIndexed { index, (icon, name) ->
                Column(
                    modifier = Modifier.padding(12.dp).clickable { onAction(model, shape, index) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Image(
                        painter = painterResource(icon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(model.history.textColor()),
                    )
                    Text(stringResource(name), color = model.history.textColor(), fontSize = 11.sp)
                }
            }
        }
        if (land == 1) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) { items() }
        } else {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) { items() }
        }
    }
}

// The cell's slot keeps the photo and its mirroring; the cell reloads when its slot changes.
private fun onAction(model: PuzzleViewModel, shape: BasePuzzleShape, action: Int) {
    val index = shape.shapeConfig.size
    val slot = model.slots.getOrNull(index) ?: return
    when (action) {
        0 -> MediaPicker.imageOnly(AppUtils.getApp())
            .single()
            .withResultListener { model.slots[index] = MediaFileBean(it, slot.flipX, slot.flipY) }
            .launch()

        1 -> {
            model.slots[index] = slot.copy(flipX = !slot.flipX)
            shape.shapeConfig.flag = !slot.flipX
            shape.invalidate()
        }

        2 -> {
            model.slots[index] = slot.copy(flipY = !slot.flipY)
            shape.shapeConfig.enabled = !slot.flipY
            shape.invalidate()
        }

        else -> {
            model.slots[index] = MediaFileBean(null)
            deselect(model, shape)
        }
    }
}

private fun deselect(model: PuzzleViewModel, shape: BasePuzzleShape) {
    model.touchRender.shapeState.value = null
    shape.isSelected = false
    shape.invalidate()
}
