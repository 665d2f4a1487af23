package com.ralbenex.commont.dialog.layoutManager

import android.content.Context
import android.util.AttributeSet
import androidx.compose.ui.unit.IntSize
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Runs the normal linear layout, then resizes each child only along the layout axis through
 * onMeasure. The cross-axis size is left as it was.
 */
class FillLinearLayoutManager : LinearLayoutManager {

    /**
     * Every constructor assigns this through setScaleFactor, so it is always set before the first
     * layout pass. setSizeFunction replaces it.
     */
    lateinit var onMeasure: (parentSize: IntSize, childSize: IntSize, orientation: Int) -> IntSize

    constructor(context: Context, factor: Float) : super(context) {
        this@FillLinearLayoutManager.setScaleFactor(factor)
    }

    constructor(context: Context, orientation: Int, reverseLayout: Boolean, factor: Float) : super(
        context,
        orientation,
        reverseLayout
    ) {
        this@FillLinearLayoutManager.setScaleFactor(factor)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
        factor: Float,
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        this@FillLinearLayoutManager.setScaleFactor(factor)
    }

    /**
     * set the scale factor; if it is NaN or not positive, child sizes are left unchanged
     * @param factor Float
     */
    fun setScaleFactor(factor: Float) {
        // The factor is checked once here rather than on every layout. A NaN or non-positive
        // factor makes the child size pass through unchanged.
        val isInvalid = factor.isNaN() || factor <= 0f
        onMeasure = { parentSize: IntSize, childSize: IntSize, orientation: Int ->
            scaleSize(isInvalid, factor, parentSize, childSize, orientation)
        }
    }


    /**
     * set the size function
     *
     * @param function the function of caculate the actual size of child view
     * parameters:
     *      measureSize: length of parentView , length is according the parent align direction,
     *                   when align direction is vertical align direction length is parentHeight then if align direction is horizontal align direction length is parentWidth
     *      childSize: length of childView , length is according the parent align direction,
     *                   when align direction is vertical align direction length is child height then if align direction is horizontal align direction length is child width
     *      return: the result of childView size
     */
    fun setSizeFunction(function: (size: Int, childSize: Int) -> Int) {
        onMeasure = { parentSize: IntSize, childSize: IntSize, orientation: Int ->
            combineSize(function, parentSize, childSize, orientation)
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // Children must be laid out first, since only attached children are visited below.
        super.onLayoutChildren(recycler, state)
        val containerSize = IntSize(width, height)
        for (index in 0 until this@FillLinearLayoutManager.childCount) {
            val childView = this@FillLinearLayoutManager.getChildAt(index) ?: continue
            val layoutParams = childView.layoutParams
            // These are the layout-param values, not measured sizes, so MATCH_PARENT and
            // WRAP_CONTENT arrive as their negative constants.
            val curChildSize = IntSize(layoutParams.width, layoutParams.height)

            val expectedSize = onMeasure(containerSize, curChildSize, orientation)

            // Params are reassigned only on a change. Reassigning makes the view request layout
            // again, which would otherwise repeat on every pass.
            if (expectedSize != curChildSize) {
                layoutParams.width = expectedSize.width
                layoutParams.height = expectedSize.height
                childView.layoutParams = layoutParams
            }
        }

    }

    companion object {
        private fun scaleSize(
            isInvalid: Boolean,
            factor: Float,
            parentSize: IntSize,
            childSize: IntSize,
            orientation: Int,
        ): IntSize {
            if (isInvalid) return childSize
            return if (orientation == HORIZONTAL) {
                // For example, a parent width of 1080 with factor 0.8 gives a child width of 864.
                // toInt truncates any fraction.
                IntSize((parentSize.width * factor).toInt(), childSize.height)
            } else {
                IntSize(childSize.width, (parentSize.height * factor).toInt())
            }

        }

        private fun combineSize(
            function: (size: Int, childSize: Int) -> Int,
            parentSize: IntSize,
            childSize: IntSize,
            orientation: Int,
        ): IntSize {
            // The function sees only the parent and child lengths on the layout axis. Its result
            // replaces the child length on that axis.
            return if (orientation == HORIZONTAL) {
                val resultSize = function(parentSize.width, childSize.width)
                IntSize(resultSize, childSize.height)
            } else {
                IntSize(childSize.width, function(parentSize.height, childSize.height))
            }
        }
    }
}
