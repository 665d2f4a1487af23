/*
 * Builds the top toolbar of the watermark editor: five mode icons, a reset button with a timed
 * tip, and an add button. All of them read and write one shared WatermarkState, so choosing a
 * mode, resetting or enabling the watermark recomposes the row. The reset button uses
 * scaleAnimationClick, which scales the icon while it is pressed instead of showing a ripple.
 */
package com.ralbenex.photoeraser.controller.watermark.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.widget.compose.PopTextTip
import com.ralbenex.photoeraser.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import unnamed.ScaleAnimationState
import unnamed.WatermarkState

@Composable
fun WatermarkHead(state: WatermarkState, scope: CoroutineScope) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // getModeIcon maps each index to an icon, and index 4 falls into its else branch, so it
        // gets the alignment icon.
        ModeImage(0, state)
        ModeImage(1, state)
        ModeImage(2, state)
        ModeImage(3, state)
        ModeImage(4, state)

        Box(contentAlignment = Alignment.TopStart) {
            Image(
                painterResource(R.drawable.ic_pe_watermark_clear_style), null,
                modifier = Modifier.scaleAnimationClick {
                    state.resetAll(scope)
                }
                    .padding(10.dp)
                    .size(24.dp)
            )

            // The tip shows while resetStyleVisible is true, and three paths call resetStyle:
            // dismissing the tip, the tip leaving composition, and the timer below.
            if (state.resetStyleVisible) {
                val text = stringResource(id = R.string.watermark_reset_style_tip)
                PopTextTip(
                    text = text,
                    showClose = false,
                    onDismiss = { state.resetStyle() }
                )
                // Keyed on state, so onDispose also calls resetStyle when this block leaves
                // composition, for example when resetStyleVisible turns false or the screen goes
                // away.
                DisposableEffect(state) {
                    onDispose { state.resetStyle() }
                }

                // hide the tip automatically after three seconds
                LaunchedEffect(state) {
                    delay(3000)
                    state.resetStyle()
                }
            }
        }

        Image(
            painterResource(R.drawable.ic_pe_watermark_add), null,
            modifier = Modifier.clickable(enabled = !state.enabled) {
                state.refreshFromScope(scope)
                state.enabled = true
            }
                .padding(10.dp)
                .size(24.dp)
        )
    }
}

@DrawableRes
fun getModeIcon(index: Int): Int {
    return when (index) {
        0 -> R.drawable.ic_pe_watermark_font_style
        1 -> R.drawable.ic_pe_watermark_font_color
        2 -> R.drawable.ic_pe_watermark_font_spacing
        3 -> R.drawable.ic_pe_watermark_font_outline
        else -> {
            R.drawable.ic_pe_watermark_font_alignment
        }
    }
}

@Composable
fun ModeImage(index: Int, state: WatermarkState) {
    // derivedStateOf recomposes only when the match with this index flips, not on every change of
    // selectedIndex.
    val selected by remember {
        derivedStateOf { state.selectedIndex == index }
    }

    // The icon resource is looked up once and kept across recompositions.
    val res = remember { getModeIcon(index) }

    Image(
        painterResource(res), null,
        modifier = Modifier
            .clickable(enabled = !selected) {
                // Choosing index 3 also sets outlineEnabled to true before the selection changes.
                if (index == 3) {
                    // 描边
                    state.outlineEnabled = true
                }
                state.selectedIndex = index
            }
            .padding(10.dp)
            .size(24.dp),
        colorFilter = if (selected) {
            ColorFilter.tint(colorResource(id = com.ralbenex.commont.R.color.select_color))
        } else {
            null
        }
    )

}

fun Modifier.scaleAnimationClick(onClick: () -> Unit): Modifier {
    // composed gives each element that uses this modifier its own remembered ScaleAnimationState.
    return composed {
        val status = remember { ScaleAnimationState() }
        status.collectPressInteractions()

        // indication = null removes the default ripple, and the shared interactionSource passes
        // press events to the state, whose value then scales both axes.
        clickable(
            interactionSource = status.interactionSource,
            indication = null,
            onClick = onClick
        )
            .graphicsLayer {
                scaleX = status.value
                scaleY = status.value
            }
    }
}
