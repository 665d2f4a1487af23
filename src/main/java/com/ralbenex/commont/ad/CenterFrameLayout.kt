/*
 * Makes Gravity.CENTER the default gravity for children, covering every route a child's layout
 * params can come from. These are default params for a child added without any, params inflated
 * from XML, params converted from another layout type, and params passed straight to addView.
 */
package com.ralbenex.commont.ad

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A FrameLayout that holds an ad view: a child that names no gravity of its own sits in the
 * centre.
 */
class CenterFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun generateDefaultLayoutParams(): LayoutParams =
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams =
        super.generateLayoutParams(attrs).apply {
            if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) gravity = Gravity.CENTER
        }

    /**
     * super returns FrameLayout.LayoutParams here, so the cast holds. A gravity the child set
     * itself is kept.
     */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
        (super.generateLayoutParams(lp) as LayoutParams).apply {
            if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) gravity = Gravity.CENTER
        }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Params of another type pass through unchanged here; ViewGroup converts them through the
        // generateLayoutParams override above.
        if (params is LayoutParams && params.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER
        }
        super.addView(child, index, params)
    }
}
