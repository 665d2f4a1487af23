package com.ralbenex.commont.reorderable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.recyclerview.widget.RecyclerView

/**
 * While an item is dragged (the drag helper moves it by translation), marks the slot it was lifted
 * from with a translucent rounded tile, so the user sees where the item came from.
 */
class DragTipItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val radius = 8f * context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(40, 0, 0, 0) }
    private val rect = RectF()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.translationX == 0f && child.translationY == 0f) continue
            rect.set(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat())
            c.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
