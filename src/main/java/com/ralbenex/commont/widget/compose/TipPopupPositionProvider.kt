/*
 * Positions a tip popup beside an anchor and paints its bubble background, with the arrow pointed
 * at the anchor's centre. Compose calls calculatePosition, which picks the TOP or LEFT path. That
 * path sizes the shared ArrowBubbleDrawable, picks its arrow edge and offset, and returns the
 * popup origin. When clipping is enabled, the origin is clamped to the window and the arrow is
 * shifted back toward the anchor. BubbleBackground is a draw modifier that paints that same
 * drawable behind the popup content. It repaints whenever the drawable invalidates itself through
 * its callback.
 */
package com.ralbenex.commont.widget.compose

import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import unnamed.ArrowBubbleDrawable
import unnamed.LogUtils2
import unnamed.PopPosition
import kotlin.math.roundToInt

/**
 * All dp-to-pixel conversions here use the Density passed in, through delegation. The lazy
 * BubbleBackground also receives this provider as its Density.
 */
class TipPopupPositionProvider(
    private val offset: DpOffset,
    density: Density,
    clippingEnabled: Boolean,
    dismissable: Boolean = false,
    private val placement: PopPosition = PopPosition.TOP
) : PopupPositionProvider, Density by density {

    /**
     * Built on first access and kept for the provider's lifetime, so positioning and drawing work
     * on one bubble instance.
     */
    private val background = lazy {
        BubbleBackground(this, placement)
    }

    /**
     * Fixed at construction. The clippingEnabled flag here also decides whether the placement
     * methods centre and clamp.
     */
    private val popupProperties = PopupProperties(
        focusable = false, //窗口是否捕获点击事件
        dismissOnBackPress = dismissable, //返回键是否消失
        dismissOnClickOutside = dismissable, //点击外部是否消失
        clippingEnabled = clippingEnabled //是否裁剪到窗口边界
    )

    /**
     * Serves as the Drawable.Callback for the bubble, so the drawable's invalidations become
     * Compose redraws.
     */
    class BubbleBackground(
        density: Density,
        private val placement: PopPosition = PopPosition.TOP,
    ) : Drawable.Callback, DrawModifier, Density by density {

        companion object {
            fun createBubble(background: BubbleBackground): ArrowBubbleDrawable {
                return background.configureBubble(ArrowBubbleDrawable())
            }
        }

        val bubble: ArrowBubbleDrawable by lazy {
            createBubble(this)
        }

        // neverEqualPolicy makes each assignment of Unit count as a change, even though the value
        // is always the same.
        private val redrawTrigger: MutableState<Unit> = mutableStateOf(Unit, policy = neverEqualPolicy())

        // Sets the same arrow edge values per placement that the placement methods set again on
        // every position pass. Sizes are converted with the provider's density.
        private fun configureBubble(bubble: ArrowBubbleDrawable) = bubble.apply {
            setArrowPosition(0)
            setArrowEdge(when (placement) {
                PopPosition.TOP -> 3
                PopPosition.LEFT -> 2
            })

            setFillColor(Color.White.toArgb())

            setCornerRadius(6F.dp.toPx())
            setStrokeColor(Color(0xFFCCCCCC).toArgb())
            setArrowHeight(5F.dp.toPx())
            setArrowWidth(10F.dp.toPx())
            setStrokeWidth(.5F.dp.toPx())

            // Without this callback, invalidateDrawable below would never be called and changes to
            // the bubble would not trigger a redraw.
            callback = this@BubbleBackground
        }

        override fun ContentDrawScope.draw() {
            // Reading the state makes the drawing observe invalidations of the bubble.
            redrawTrigger.value
            val canvas = drawContext.canvas
            // The bubble's bounds start at 0,0, so it is painted from the popup's top-left. It is
            // drawn before drawContent, so it sits behind the content.
            bubble.draw(canvas.nativeCanvas)
            drawContent()
        }

        override fun invalidateDrawable(who: Drawable) {
            val logger = LogUtils2
            val callerIndex = logger.callerInfo.index
            val callerDepth = logger.callerInfo.depth
            // Logs only when caller info is enabled. The finally block restores the saved index
            // and depth only if no other caller changed them in the meantime.
            if (logger.callerInfo.enabled) {
                val savedIndex: Int
                val savedDepth: Int
                synchronized(logger.callerInfo) {
                    savedIndex = logger.callerInfo.index
                    savedDepth = logger.callerInfo.depth
                }
                logger.callerInfo.index = callerIndex
                logger.callerInfo.depth = callerDepth
                try {
                    LogUtils2.log("BubbleBackground", "invalidateDrawable", "who=$who")
                } finally {
                    synchronized(logger.callerInfo) {
                        if (logger.callerInfo.index == callerIndex && logger.callerInfo.depth == callerDepth) {
                            logger.callerInfo.index = savedIndex
                            logger.callerInfo.depth = savedDepth
                        }
                    }
                }
            }
            // Invalidations from any other drawable are ignored.
            if (who == bubble) {
                redrawTrigger.value = Unit
            }
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        }
    }

    private fun calculateLeftPosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        popupContentSize: IntSize,
        bubble: ArrowBubbleDrawable,
    ): IntOffset {
        // Puts the popup's right edge at the anchor's left edge, shifted by the horizontal offset.
        var x = anchorBounds.left - popupContentSize.width + offset.x.roundToPx()
        // For the left placement, the bubble is 15dp narrower and 30dp shorter than the popup
        // content.
        val bubbleWidth = popupContentSize.width - 15F.dp.roundToPx()
        val bubbleHeight = popupContentSize.height - 30F.dp.roundToPx()
        bubble.setBounds(0, 0, bubbleWidth, bubbleHeight)

        bubble.setArrowEdge(2)
        // With clipping, the arrow starts centred on the bubble's height. Without clipping, it
        // uses a fixed 10dp offset and no clamping follows.
        if (popupProperties.clippingEnabled) {
            // The bubble is shared across calls, so the centred offset is computed from its
            // bounds and arrow size only.
            bubble.setArrowOffset(
                (bubble.bounds.height() - 2f * bubble.arrowHeight) / 2f - (bubble.arrowWidth / 2f))
        } else {
            bubble.setArrowOffset(10F.dp.toPx())
        }

        // This value is chosen so that y plus the arrow width, the arrow height, half the arrow
        // offset and 15dp lands on the anchor's vertical centre. The pivot below rebuilds the same
        // sum.
        var y = (anchorBounds.top + anchorBounds.height / 2f - bubble.arrowWidth - bubble.arrowHeight - bubble.arrowOffset / 2f).roundToInt() + offset.y.roundToPx() - 15F.dp.roundToPx()
        if (popupProperties.clippingEnabled) {
            when {
                // Overflow at the bottom is tested first. If the popup is taller than the window,
                // y becomes negative and stays that way.
                y + popupContentSize.height > windowSize.height -> {
                    y = windowSize.height - popupContentSize.height
                }

                y < 0 -> {
                    y = 0
                }

                else -> { // 中心，无需修正.
                    return IntOffset(x, y)
                }
            }
            val pivot = y + bubble.arrowWidth + bubble.arrowHeight + bubble.arrowOffset / 2f + 15F.dp.toPx()
            val target = anchorBounds.top + anchorBounds.height / 2f + offset.y.roundToPx()
            // The clamp moved the popup, so move the arrow to keep pointing at the anchor centre.
            // Without clamping, pivot equals target (ignoring rounding), so a clamp shift of d
            // gives arrowOffset = centred offset - d.
            bubble.setArrowOffset(bubble.arrowOffset + target - pivot)
        }
        return IntOffset(x, y)
    }

    private fun calculateTopPosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        popupContentSize: IntSize,
        bubble: ArrowBubbleDrawable
    ): IntOffset {
        // Puts the popup's bottom edge at the anchor's top, shifted by the vertical offset. This
        // value is never clamped.
        val y = anchorBounds.top - popupContentSize.height + offset.y.roundToPx()

        // For the top placement, the bubble is 30dp narrower and 15dp shorter than the popup
        // content.
        val bubbleWidth = popupContentSize.width - 30F.dp.roundToPx()
        val bubbleHeight = popupContentSize.height - 15F.dp.roundToPx()

        bubble.setBounds(0, 0, bubbleWidth, bubbleHeight)

        val logger = LogUtils2
        val callerIndex = logger.callerInfo.index
        val callerDepth = logger.callerInfo.depth
        if (logger.callerInfo.enabled) {
            val savedIndex: Int
            val savedDepth: Int
            synchronized(logger.callerInfo) {
                savedIndex = logger.callerInfo.index
                savedDepth = logger.callerInfo.depth
            }
            logger.callerInfo.index = callerIndex
            logger.callerInfo.depth = callerDepth
            try {
                LogUtils2.log(
                    "TipPopupPositionProvider",
                    "calculatePosition",
                    "anchorBounds=${anchorBounds}, windowSize=${windowSize}, popupContentSize=${popupContentSize}, offsetY=$y",
                    popupContentSize.width.minus(30F.dp.roundToPx()),
                    popupContentSize.height.minus(15F.dp.roundToPx()),
                    bubble.bounds
                )
            } finally {
                synchronized(logger.callerInfo) {
                    if (logger.callerInfo.index == callerIndex && logger.callerInfo.depth == callerDepth) {
                        logger.callerInfo.index = savedIndex
                        logger.callerInfo.depth = savedDepth
                    }
                }
            }
        }

        bubble.setArrowEdge(3)
        if (popupProperties.clippingEnabled) {
            // The bubble is shared across calls, so the centred offset is computed from its
            // bounds and arrow size only.
            bubble.setArrowOffset(
                (bubble.bounds.width() - 2f * bubble.arrowHeight) / 2f - (bubble.arrowWidth / 2f))
        } else {
            bubble.setArrowOffset(10F.dp.toPx())
        }

        // Example at density 1, arrow height 5 and arrow width 10, with a 200px-wide popup and
        // anchor left 0, width 20. The bubble is 170 wide, and the centred offset is (170-10)/2-5
        // = 75. Then x = round(10-10-5-37.5) - 15 = -57.
        var x = (anchorBounds.left + anchorBounds.width / 2f - bubble.arrowWidth - bubble.arrowHeight - bubble.arrowOffset / 2f).roundToInt() + offset.x.roundToPx() - 15F.dp.roundToPx()
        if (popupProperties.clippingEnabled) {
            when {
                // Overflow on the right is tested first, so a popup wider than the window gets a
                // negative x.
                x + popupContentSize.width > windowSize.width -> {
                    x = windowSize.width - popupContentSize.width
                }

                x < 0 -> {
                    x = 0
                }

                else -> { // 中心，无需修正.
                    return IntOffset(x, y)
                }
            }
            // Continuing the example, x clamps to 0 and the pivot is 0+10+5+37.5+15 = 67.5. The
            // target is 10, so the arrow offset becomes 75+10-67.5 = 17.5.
            val pivot = x + bubble.arrowWidth + bubble.arrowHeight + bubble.arrowOffset / 2f + 15F.dp.toPx()
            val target = anchorBounds.left + anchorBounds.width / 2f + offset.x.roundToPx()
            // Same correction as in the left placement: a clamp shift of d gives arrowOffset =
            // centred offset - d.
            bubble.setArrowOffset(bubble.arrowOffset + target - pivot)
        }
        return IntOffset(x, y)
    }

    override fun calculatePosition(
        anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize
    ): IntOffset {
        // Both placement paths change this bubble's bounds and arrow settings, which
        // BubbleBackground later paints.
        val bubble = bubbleBackground.bubble
        return when (placement) {
            PopPosition.TOP -> calculateTopPosition(anchorBounds, windowSize, popupContentSize, bubble)
            PopPosition.LEFT -> calculateLeftPosition(anchorBounds, windowSize, popupContentSize, bubble)
        }
    }

    /**
     * Returns the single lazily created background. It is meant to be applied as the popup's draw
     * modifier so its bubble matches the computed position.
     */
    val bubbleBackground: BubbleBackground get() = background.value

    /**
     * Returns the properties built at construction. They are not focusable, and they dismiss on
     * back press and on outside clicks only when the provider is dismissable.
     */
    fun getPopupProperties() = popupProperties
}
