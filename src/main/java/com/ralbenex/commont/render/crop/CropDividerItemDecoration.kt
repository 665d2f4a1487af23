package com.ralbenex.commont.render.crop

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import unnamed.CropAction
import unnamed.CropRatio

/**
 * The Kotlin form of CropDividerItemDecoration.java (which calls Compose's mangled names and stays
 * out of the build): a 1dp x 32dp divider after the last action entry that precedes a regular ratio.
 */
class CropDividerItemDecoration(private val adapter: CropAdapter) : RecyclerView.ItemDecoration(), Density {

    override var density: Float = 1f
        private set

    override var fontScale: Float = 1f
        private set

    // Divider size: 1dp wide, 32dp tall
    private val itemSize = DpSize(1.dp, 32.dp)

    private val padding = PaddingValues(20.dp, 16.dp, 20.dp, 4.dp)

    private var selectedPosition = -1

    private val bounds = Rect()

    /** ARGB colour. Alpha 0x1A makes the line about 10% opaque. */
    private val dividerColor = 0x1A0F172A

    /**
     * Linear scan over attached children only. Returns null when no attached child has that layout
     * position.
     */
    private fun findChildByPosition(recyclerView: RecyclerView, position: Int): View? {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            if (recyclerView.getChildLayoutPosition(child) == position) return child
        }
        return null
    }

    private fun updateDisplayMetrics(view: View) {
        val resources = view.context.resources
        density = resources.displayMetrics.density
        fontScale = resources.configuration.fontScale
    }

    /** Action entries count as special; every other CropRatio is a regular ratio. */
    private fun isSpecialItem(item: CropRatio): Boolean = item is CropAction

    /**
     * Reserves 2dp on both sides of every item. It also reserves room for the divider after an
     * action item that is followed by a regular ratio. onDraw draws at the position stored here,
     * so decorations must be measured before they are drawn.
     */
    override fun getItemOffsets(rect: Rect, view: View, recyclerView: RecyclerView, state: RecyclerView.State) {
        rect.setEmpty()
        // Refreshed on every offset pass so that dp-to-px conversions here and in onDraw use the
        // view's current density.
        updateDisplayMetrics(recyclerView)
        val side = 2.dp.roundToPx()
        rect.left = side
        rect.right = side
        val position = recyclerView.getChildLayoutPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val item = adapter.getItemOrNull(position) ?: return
        val nextItem = adapter.getItemOrNull(position + 1) ?: return
        // Room for the divider after the last special item that precedes a regular one
        if (isSpecialItem(item) && !isSpecialItem(nextItem)) {
            // Only the last such boundary seen during layout is kept. onDraw reads it.
            selectedPosition = position
            // Extra right space is the 20dp left padding, the 1dp divider width and the 20dp
            // right padding.
            val extra = itemSize.width +
                padding.calculateLeftPadding(LayoutDirection.Ltr) +
                padding.calculateRightPadding(LayoutDirection.Ltr)
            rect.right += extra.roundToPx()
        }
    }

    override fun onDraw(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
        val layoutManager = recyclerView.layoutManager ?: return
        val save = canvas.save()
        try {
            val top: Int
            val bottom: Int
            // With clipToPadding the divider must not paint into the padding area, and its
            // vertical reference moves to the padded top and bottom.
            if (recyclerView.clipToPadding) {
                top = recyclerView.paddingTop
                bottom = recyclerView.height - recyclerView.paddingBottom
                canvas.clipRect(recyclerView.paddingLeft, top, recyclerView.width - recyclerView.paddingRight, bottom)
            } else {
                top = 0
                bottom = recyclerView.height
            }
            val selected = selectedPosition
            if (selected == -1 || selected >= state.itemCount) return
            // The bar starts 16dp below the top and is 32dp tall, pulled up to 4dp above the
            // bottom edge when the view is too short.
            val dividerTop = top + padding.calculateTopPadding().roundToPx()
            val dividerBottom = dividerTop + itemSize.height.roundToPx()
            val maxBottom = minOf(dividerBottom, bottom - padding.calculateBottomPadding().roundToPx())
            // The stored position may be scrolled off screen or not yet laid out; nothing is drawn
            // then.
            val child = findChildByPosition(recyclerView, selected) ?: return
            layoutManager.getDecoratedBoundsWithMargins(child, bounds)
            // translationX keeps the line attached to an item that is being animated.
            val right = bounds.right + child.translationX.roundToInt() -
                padding.calculateRightPadding(LayoutDirection.Ltr).roundToPx()
            val left = right - itemSize.width.roundToPx()
            // drawColor fills the whole clip, so narrowing the clip to the divider rectangle limits
            // the fill to the bar.
            canvas.clipRect(left, dividerTop, right, maxBottom)
            canvas.drawColor(dividerColor)
        } finally {
            canvas.restoreToCount(save)
        }
    }
}
