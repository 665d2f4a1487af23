/*
 * Shows a dismissible tip bubble as a Compose popup placed just above its anchor. The class is its
 * own PopupPositionProvider and owns a lazily built BubbleBackground, a DrawModifier that paints
 * an ArrowBubbleDrawable behind the text. Content, calculatePosition and getBackground all share
 * that one background. calculatePosition sizes the drawable to the measured popup and sets its
 * arrow offset, so the bubble draws with those bounds. Density is delegated, so dp conversions
 * here use the supplied density.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ai

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import coil3.compose.AsyncImage
import com.ralbenex.photoeraser.R
import unnamed.ArrowBubbleDrawable
import kotlin.math.roundToInt

/**
 * tipCount is the format argument of the tip string.
 */
class AiEffectBubbleState(
    private val tipCount: Int = 2,
    density: Density,
) : PopupPositionProvider, Density by density {

    class BubbleBackground(density: Density) : Density by density, DrawModifier {
        /**
         * Lazy, so pixel sizes are computed on first use; bounds are not set here but in
         * calculatePosition on each position pass.
         */
        val drawable: ArrowBubbleDrawable by lazy {
            ArrowBubbleDrawable().apply {
                setArrowPosition(0)
                setArrowEdge(3)
                setFillColor(Color.White.toArgb())
                setCornerRadius(6.dp.toPx())
                setStrokeColor(Color(0xFFCCCCCC).toArgb())
                setArrowHeight(5.dp.toPx())
                setArrowWidth(10.dp.toPx())
                setStrokeWidth(0.5f.dp.toPx())
            }
        }

        override fun ContentDrawScope.draw() {
            // The bubble is drawn behind the content.
            drawable.draw(drawContext.canvas.nativeCanvas)

            drawContent()
        }
    }

    /**
     * One shared instance is needed: the modifier in Content must draw the same drawable whose
     * bounds calculatePosition sets.
     */
    private val background = lazy {
        BubbleBackground(this)
    }

    @Composable
    fun Content(onClick: () -> Unit) {
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // Padding order matters: the 15 dp start, end and top padding lies outside the
            // background, matching the 30 dp and 15 dp subtracted from the drawable bounds, and
            // the background's drawing origin sits inside that padding.
            Box(
                modifier = Modifier
                    .padding(start = 15.dp, end = 15.dp, top = 15.dp)
                    .then(background.value)
                    .padding(bottom = 5.dp)
                    .padding(horizontal = 15.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.pe_effect_ai_bubble_tip_3, tipCount),
                        color = Color(0xCC0F172A),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // clickable comes before padding, so the tap area is the full 30 dp square (16 plus 2
            // × 7) in the corner left free by the bubble's margins.
            AsyncImage(
                model = com.ralbenex.commont.R.drawable.ic_bubble_cross,
                contentDescription = null,
                modifier = Modifier.Companion
                    .align(Alignment.TopEnd)
                    .clickable(onClick = onClick)
                    .padding(7.dp)
                    .size(16.dp),
            )
        }
    }

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val height = popupContentSize.height
        background.value.drawable.apply {
            // Example at density 1 with content 200×60 px: bounds become 0, 0, 170, 45 and the
            // arrow offset 20 px.
            setBounds(
                0,
                0,
                popupContentSize.width - 30.dp.roundToPx(),
                height - 15.dp.roundToPx()
            )
            setArrowOffset(20.dp.toPx())
        }

        val drawablePadding = android.graphics.Rect().also { background.value.drawable.getPadding(it) }
        // Example at density 1, zero drawable padding, anchor left 100 and width 40: 100 + 20 - 10
        // = 110, then 110 - 15 = 95; y puts the popup's bottom on the anchor's top.
        val x =
            (anchorBounds.left.toFloat() + anchorBounds.width / 2f - drawablePadding.left -
                    drawablePadding.right - background.value.drawable.arrowOffset / 2f).roundToInt() - 15.dp.roundToPx()
        return IntOffset(
            x,
            anchorBounds.top - height,
        )
    }

    fun getBackground(): BubbleBackground {
        return background.value
    }

    /**
     * Not focusable, not dismissed by back press or outside taps, and not clipped to the window,
     * so the close icon's onClick is the bubble's own way out.
     */
    val popupProperties = PopupProperties(false, false, false, false)

}
