/*
 * A FrameLayout host for one page-indicator navigator. setNavigator resets the old navigator,
 * removes all children and, when the new navigator is a View, adds it filling the frame before
 * calling onPageAttached. The three dispatch methods pass pager events through to the stored
 * navigator, skipping them while it is null.
 */
package com.ralbenex.commont.widget.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.jvm.JvmOverloads
import unnamed.PageChangeListener

class MagicIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField
    var mNavigator: PageChangeListener? = null

    fun getNavigator(): PageChangeListener? {
        return mNavigator
    }

    fun setNavigator(navigator: PageChangeListener?) {
        if (mNavigator != null) {
            mNavigator?.onPageReset()
        }
        // A navigator that is not a View is kept and still receives dispatched events, but it is
        // not shown and not told it was attached.
        mNavigator = navigator
        removeAllViews()
        if (mNavigator is View) {
            // The navigator fills the frame in both directions, unlike a centered wrap-content
            // placement.
            val lp = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            addView((mNavigator as View?)!!, lp)
            mNavigator?.onPageAttached()
        }
    }


    /**
     * Meant to be fed from the pager's page-change callbacks in the same order the pager reports
     * them.
     */
    fun dispatchPageScrollState(state: Int) {
        if (mNavigator != null) {
            mNavigator?.onPageScrollStateChanged(state)
        }
    }

    fun dispatchPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        if (mNavigator != null) {
            mNavigator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
    }

    fun dispatchPageSelected(position: Int) {
        if (mNavigator != null) {
            mNavigator?.onPageSelected(position)
        }
    }

}
