/*
 * Places a non-focusable popup above an anchor and paints its arrow bubble. calculatePosition
 * sizes the shared bubble drawable to the content minus margins and shifts x so the arrow lands
 * under the anchor centre. BubbleBackground, a DrawModifier, draws that same drawable behind the
 * content. As the drawable's callback, it bumps a never-equal state on invalidation so Compose
 * redraws.
 */
package com.telsatec.aihair.ui

import android.graphics.drawable.Drawable

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import kotlin.math.roundToInt

import unnamed.ArrowBubbleDrawable

/**
 * 一键换发的弹窗位置提供者
 */
class OneKeyGeneratePopupPositionProvider(density: Density, val isLeft: Boolean) :
    PopupPositionProvider, Density by density {

    /**
     * Created on first use, sharing this provider's density.
     */
    val bubble: BubbleBackground by lazy { createBubble() }

    /**
     * The popup keeps no focus, ignores back presses and outside clicks, and may extend past the
     * window edges.
     */
    val popupProperties = PopupProperties(
        focusable = false,
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        clippingEnabled = false
    )

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // The bottom edge meets the anchor top: an anchor top of 500 and a content height of 120
        // give y 380.
        val y = anchorBounds.top - popupContentSize.height

        val drawable = bubble.drawable

        // The bounds leave 30dp horizontal and 15dp vertical of the content unused; draw() paints
        // with these bounds.
        drawable.setBounds(
            0,
            0,
            popupContentSize.width - 30f.dp.roundToPx(),
            popupContentSize.height - 15f.dp.roundToPx()
        )
        drawable.setArrowOffset(20f.dp.toPx())

        // Anchor centre minus the arrow's width, its start and half its offset; an anchor with
        // left 100 and width 200 starts from 200.
        val x0 = anchorBounds.left +
                anchorBounds.width / 2f -
                drawable.arrowWidth -
                drawable.arrowStart - drawable.arrowOffset / 2f

        var x = x0.roundToInt()

        if (isLeft) {
            x -= 10f.dp.roundToPx()
        }

        return IntOffset(x, y)
    }

    private fun createBubble() = BubbleBackground(this)

    class BubbleBackground(density: Density) : Density by density, DrawModifier, Drawable.Callback {

        private fun configure(c: ArrowBubbleDrawable): ArrowBubbleDrawable {
            c.setArrowPosition(0)
            c.setArrowEdge(3)
            c.setFillColor(Color.White.toArgb())
            c.setCornerRadius(6f.dp.toPx())
            c.setStrokeColor(Color(0xffcccccc).toArgb())
            c.setArrowHeight(5f.dp.toPx())
            c.setArrowWidth(10f.dp.toPx())
            c.setStrokeWidth(.5f.dp.toPx())
            c.callback = this
            return c
        }

        private val bubbleDrawable = lazy { createDrawable() }

        val drawable: ArrowBubbleDrawable
            get() = bubbleDrawable.value

        // neverEqualPolicy makes each write of Unit count as a change; draw() reads it to
        // subscribe.
        val redrawState = mutableStateOf(Unit, neverEqualPolicy())

        private fun createDrawable() = ArrowBubbleDrawable().let { configure(it) }

        override fun ContentDrawScope.draw() {
            redrawState.value

            drawIntoCanvas {
                drawable.draw(it.nativeCanvas)
            }
            drawContent()
        }

        override fun invalidateDrawable(who: Drawable) {
            // Only the bubble's own drawable triggers a redraw.
            if (who == drawable) {
                redrawState.value = Unit
            }
        }

        // Scheduling is not acted on; only invalidation leads to a redraw.
        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {

        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {

        }
    }
}
