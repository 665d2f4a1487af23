/*
 * Sets the spacing RecyclerView adds around each item, choosing the sides from a type code fixed
 * by whichever constructor was used. getItemOffsets writes the configured sides for that type,
 * then passes the same rect to an optional PositionOffsetListener, which can adjust or override
 * it. The open helpers for position, item count and span count give subclasses or listeners the
 * grid context they need.
 */
package com.ralbenex.commont.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

open class SpaceItemPositionDecoration : RecyclerView.ItemDecoration {
    companion object {
        const val TYPE_ALL = 1001
        const val TYPE_VERTICAL = 1002
        const val TYPE_HORIZONTAL = 1003

        const val TYPE_TOP = 1004

        const val TYPE_BOTTOM = 1005

        const val TYPE_RIGHT = 1006

        const val TYPE_LEFT = 1007

        const val TYPE_CUSTOM = 1000
    }

    var spacing: Int = 0

    var top: Int = 0

    var bottom: Int = 0

    var right: Int = 0

    var left: Int = 0

    var type: Int = 0

    /**
     * Called after the type-based offsets are written, so its changes win; it is the only source
     * of offsets for TYPE_CUSTOM.
     */
    private var listener: PositionOffsetListener? = null


    /**
     * Leaves type at 0, which matches no branch in getItemOffsets, so only a listener can add
     * offsets.
     */
    constructor()

    constructor(top: Int, bottom: Int, right: Int, left: Int) : this() {
        this.top = top
        this.bottom = bottom
        this.right = right
        this.left = left
        this.type = TYPE_ALL
    }

    /**
     * All four sides take spacing, so TYPE_VERTICAL with spacing 8 gives top and bottom 8, and
     * TYPE_TOP gives top 8.
     */
    constructor(type: Int, spacing: Int) : this() {
        this.spacing = spacing
        this.top = spacing
        this.bottom = spacing
        this.right = spacing
        this.left = spacing
        this.type = type
    }

    constructor(listener: PositionOffsetListener?) : this() {
        this.listener = listener
        this.type = TYPE_CUSTOM
    }

    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The default implementation zeroes rect, so any side a branch does not set stays 0.
        super.getItemOffsets(rect, view, parent, state)
        when (type) {
            TYPE_ALL -> {
                rect.top = top
                rect.left = left
                rect.bottom = bottom
                rect.right = right
            }

            TYPE_VERTICAL -> {
                rect.bottom = bottom
                rect.top = top
            }

            TYPE_HORIZONTAL -> {
                rect.left = left
                rect.right = right
            }

            TYPE_TOP -> {
                rect.top = spacing
            }

            TYPE_BOTTOM -> {
                rect.bottom = spacing
            }

            TYPE_RIGHT -> {
                rect.right = spacing
            }

            TYPE_LEFT -> {
                rect.left = spacing
            }
        }
        listener?.onItemOffsets(this, rect, view, parent, state)
    }

    /**
     * Returns this so it can be chained after construction.
     */
    fun setListener(listener: PositionOffsetListener?): SpaceItemPositionDecoration {
        this.listener = listener
        return this
    }

    open fun getItemCount(view: RecyclerView): Int {
        return view.adapter?.itemCount ?: 0
    }

    /**
     * Returns 0 for any layout manager that is not a grid, including a null one.
     */
    open fun getSpanCount2(view: RecyclerView): Int {
        return when (val layoutManager = view.layoutManager) {
            is GridLayoutManager -> {
                layoutManager.spanCount
            }

            is StaggeredGridLayoutManager -> {
                layoutManager.spanCount
            }

            else -> {
                0
            }
        }
    }


    /**
     * May be RecyclerView.NO_POSITION (-1) when the view is not bound to an adapter item.
     */
    open fun getPosition(view: View, parent: RecyclerView): Int {
        return parent.getChildAdapterPosition(view)
    }

    interface PositionOffsetListener {
        fun onItemOffsets(spaceItemDecoration: SpaceItemPositionDecoration, rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    }
}
