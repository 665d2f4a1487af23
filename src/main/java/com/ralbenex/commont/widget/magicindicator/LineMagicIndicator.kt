/*
 * A host view for a single page-indicator navigator. setNavigator first resets any previous
 * navigator, then clears all children; if the new navigator is also a View, it is added centered
 * and told it is attached. The dispatch methods forward scroll-state, scroll and selection events
 * to whatever navigator is stored, and do nothing while it is null.
 */
package com.ralbenex.commont.widget.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlin.jvm.JvmOverloads
import unnamed.PageChangeListener

class LineMagicIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    @JvmField
    var mNavigator: PageChangeListener? = null

    fun getNavigator(): PageChangeListener? {
        return mNavigator
    }

    fun setNavigator(navigator: PageChangeListener?) {
        if (mNavigator != null) {
            mNavigator?.onPageReset()
        }
        // A navigator that is not a View is still stored and receives dispatched events, but it is
        // never added as a child and never gets onPageAttached.
        mNavigator = navigator
        removeAllViews()
        if (mNavigator is View) {
            // Wrap-content width with full height, combined with CENTER gravity, keeps the
            // navigator horizontally centered in this LinearLayout instead of stretched across it.
            val lp = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            lp.gravity = Gravity.CENTER
            addView((mNavigator as View?)!!, lp)
            // Runs only after addView, so the navigator is already in the hierarchy when it is
            // told it is attached.
            mNavigator?.onPageAttached()
        }
    }


    /**
     * Call these from the pager's page-change callbacks; they are no-ops until setNavigator has
     * been given a non-null navigator.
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
