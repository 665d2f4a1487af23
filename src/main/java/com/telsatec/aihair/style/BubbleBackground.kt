package com.telsatec.aihair.style

import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import unnamed.ArrowBubbleDrawable

/**
 * Draw modifier that paints an ArrowBubbleDrawable behind the composable's content; dp sizes convert
 * at the delegate's density. (Kotlin form of BubbleBackground.java, which stays out of the build.)
 */
class BubbleBackground(private val delegate: Density) : Density by delegate, DrawModifier {

    // The bubble is built on the first getBubble call; its pixel sizes use the density then.
    private val lazyBubble = lazy { configureBubble(ArrowBubbleDrawable()) }

    // White bubble with an arrow on edge 3 and a soft shadow
    private fun configureBubble(bubble: ArrowBubbleDrawable): ArrowBubbleDrawable {
        bubble.setArrowPosition(0)
        bubble.setArrowEdge(3)
        bubble.setFillColor(Color.White.toArgb())
        bubble.setCornerRadius(6.dp.toPx())
        bubble.setArrowHeight(12.dp.toPx())
        bubble.setArrowWidth(24.dp.toPx())
        bubble.setShadow(12.dp.toPx(), 0.0f, 2.dp.toPx(), 335544320)
        return bubble
    }

    fun getBubble(): ArrowBubbleDrawable = lazyBubble.value

    override fun ContentDrawScope.draw() {
        // The bubble draws behind the composable's own drawing, which follows on top.
        getBubble().draw(drawContext.canvas.nativeCanvas)
        drawContent()
    }
}
