/*
 * Places a bubble-style tip popup below its anchor and supplies the draw modifier that paints the
 * bubble behind the popup content. calculatePosition passes the anchor, window and popup sizes to
 * calculateBubbleOffset, which sizes the ArrowBubbleDrawable owned by the lazily built
 * BubbleBackground and sets its arrow offset. It then keeps the popup inside the window and moves
 * the arrow back toward the anchor centre when it had to shift. BubbleBackground draws that same
 * drawable, so the offsets set during positioning are what gets painted.
 */
package com.ralbenex.bodybeautify.controller.longlegs

import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.draw.DrawModifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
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
 * Delegating Density to the given density lets dp values become pixels directly; offsetDp moves
 * the popup from the anchor's bottom centre.
 */
class LongLegsBottomTipPopupPositionProvider(private val offsetDp:DpOffset, density: Density) :
    PopupPositionProvider ,Density by density  {


    /**
     * Draw modifier that paints the shared drawable under the content and, as the drawable's
     * callback, turns its invalidations into Compose redraws.
     */
    class BubbleBackground(density: Density) : DrawModifier, Density by density,
        Drawable.Callback {


        /**
         * 气泡
         */
        val drawable:ArrowBubbleDrawable
            get() = bubbleDrawable.value

        /**
         * 初始化气泡
         */
        private val bubbleDrawable = lazy { createBubbleDrawable() }

        /**
         * Runs once, on first access to drawable, through the lazy holder.
         */
        private fun createBubbleDrawable():ArrowBubbleDrawable {
            val bubbleDrawable = ArrowBubbleDrawable()
            configureBubble(bubbleDrawable)
            return bubbleDrawable
        }

        /**
         * Converts every size to pixels with this density and registers this object as the
         * callback, so invalidateDrawable receives the drawable's redraw requests.
         */
        fun configureBubble(drawable: ArrowBubbleDrawable):ArrowBubbleDrawable {
            drawable.setArrowPosition(0)
            drawable.setArrowEdge(1)
            drawable.setFillColor(Color.White.toArgb())
            drawable.setCornerRadius(6.dp.toPx())
            drawable.setStrokeColor(Color(0xFFCCCCCC).toArgb())
            drawable.setArrowHeight(5.dp.toPx())
            drawable.setArrowWidth(10.dp.toPx())
            drawable.setStrokeWidth(0.5f.dp.toPx())
            drawable.callback = this
            return drawable
        }

        override fun ContentDrawScope.draw() {
            // Reading the state subscribes this draw pass, so a write in invalidateDrawable
            // redraws the bubble.
            invalidationState.value
            drawIntoCanvas {
                // Bounds come from calculateBubbleOffset, and drawing before drawContent keeps the
                // bubble under the text.
                drawable.draw(it.nativeCanvas)
            }
            drawContent()
        }

        override fun invalidateDrawable(who: Drawable) {
            // Requests from any other drawable are ignored.
            if (who == drawable) {
                invalidationState.value = Unit
            }
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        }

        /**
         * With neverEqualPolicy, assigning Unit again still counts as a change; the default
         * structural policy would drop it.
         */
        private val invalidationState: MutableState<Unit> =
            mutableStateOf(Unit, neverEqualPolicy())
    }


    val bubble
        get() = bubbleBackground.value


   /**
    * Created once per provider, so positioning and drawing act on the same drawable.
    */
   val  bubbleBackground = lazy { BubbleBackground(this) }


    /**
     * clippingEnabled keeps its default of true, which turns on the clamping branch in
     * calculateBubbleOffset.
     */
    val popupProperties = PopupProperties(
        focusable = false,
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        excludeFromSystemGesture = false
    )


    // 计算气泡效果 👅

    /**
     * @param rect 气泡锚定控件 全局区域
     * @param windowSize 窗口 size   的大小
     * @param popupSize  popup 的大小  -> loack
     *
     */
    fun calculateBubbleOffset(
        rect:IntRect,
        windowSize:IntSize,
        popupSize:IntSize,
        bubble:ArrowBubbleDrawable
    ):IntOffset {

        // The popup top sits at the anchor's bottom edge plus the vertical offset.
        val yOffsetPx = rect.bottom + offsetDp.y.roundToPx()

        // The 30dp and 15dp match the 15dp start, end and bottom padding outside the bubble
        // modifier in LongLegsDirectionTipBottom, so the bounds fill the modifier's area.
        val maxSupportedContentWidth = (popupSize.width - 30.dp.roundToPx())
        val maxContentHeight = popupSize.height -15.dp.roundToPx()


        // Bounds start at 0,0 because the modifier draws in its own local coordinates.
        bubble.setBounds(0,0,maxSupportedContentWidth,maxContentHeight)
        bubble.setArrowEdge(1)
        bubble.setArrowOffset(10.dp.toPx())


        // 调整小箭头位置

        // 最大宽度应该是 对应的 layout 的content width
        // 气泡绝对位置需要计算  无法在 见泡的 draw 阶段直接封装

        // 首先我们需要计算到气泡的大概位置

        var xOffsetPx =( (rect.left + rect.width / 2f) - bubble.arrowStart - bubble.cornerRadius -  bubble.arrowOffset/2f).roundToInt()
        // Subtracting the 15dp start padding lines up the bubble's left edge. With an anchor
        // centre of 200, arrowStart 10, cornerRadius 12, arrowOffset 20 and a density of 2, x
        // becomes 200-10-12-10-30 = 138.
        xOffsetPx += offsetDp.x.roundToPx() - 15.dp.roundToPx()




        // 如果箭头不和 layout 紧密贴合  则需要调整箭头的位置。
        if (popupProperties.clippingEnabled){
            // The right edge is checked first. If the popup is wider than the window, x becomes
            // negative and the left check is skipped.
            var isClip = false
            if (xOffsetPx + popupSize.width > windowSize.width){
                xOffsetPx = windowSize.width - popupSize.width
                isClip = true
            }else if (xOffsetPx <  0)  {
                xOffsetPx = 0
                isClip = true
            }
            if (isClip){
                // Window x of the arrow's reference point: popup x plus the 15dp padding,
                // arrowStart, corner radius and half the current arrow offset.
                val arrowLeft = (xOffsetPx + bubble.arrowStart + bubble.cornerRadius + bubble.arrowOffset/2f + 15.dp.toPx())
                // Anchor centre, including the horizontal offset.
                val anchorX  = rect.left + rect.width/2f + offsetDp.x.roundToPx()
                // Moves the arrow by the clamp shift so it still points at the anchor centre. For
                // example, anchorX 100 and arrowLeft 130 give an offset of arrowStart - 30.
                bubble.setArrowOffset(bubble.arrowStart + anchorX - arrowLeft)
            }
        }




        // Without clamping, the arrow keeps its 10dp offset.
        return IntOffset(xOffsetPx, yOffsetPx)
    }

    /**
     *
     * @param  anchorBounds 锚点 控件区域  全
     * @param windowSize 窗口inset后的大小
     * @param popupContentSize loack and layout  后的大小
     */
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset  =calculateBubbleOffset(anchorBounds,windowSize,popupContentSize,bubble.drawable)



}
