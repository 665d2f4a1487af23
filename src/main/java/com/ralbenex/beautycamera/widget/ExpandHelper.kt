/*
 * Links a toggle image to a row of item images. Picking an item marks it as selected and shows a
 * copy of its image on the toggle. The helper sets itself as the click filter on every view and as
 * the click listener on the items. Clicks it accepts are passed on to the optional outer listener.
 */
package com.ralbenex.beautycamera.widget

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.IdRes
import androidx.arch.core.util.Function
import androidx.constraintlayout.motion.widget.MotionLayout
import com.ralbenex.commont.base.activity.BaseActivity
import unnamed.FunctionLock

class ExpandHelper(
    private val functionLock: FunctionLock,
    private val toggleView: ClickDelegateImageView,
    defaultIndex: Int,
    private val itemViews: Array<ClickDelegateImageView>,
    private var clickListener: View.OnClickListener? = null
) : Function<View, Boolean>, View.OnClickListener {

    init {
        toggleView.clickFilter = this
        itemViews.forEach {
            it.clickFilter = this
            it.setOnClickListener(this)
        }
    }

    private var selectedIndex: Int = defaultIndex
    /**
     * If defaultIndex is not a valid index into itemViews, building the helper throws.
     */
    private var selectedView: ClickDelegateImageView = itemViews[selectedIndex].also { it.isSelected = true }
    private val defaultIndex: Int = defaultIndex
    /**
     * Cached by item view id, so items with the same id share one entry.
     */
    private val drawableCache = HashMap<Int, Drawable?>(itemViews.size)

    // Click filter: returns true when the click should be swallowed.
    override fun apply(input: View?): Boolean {
        // Returning true here blocks the click entirely, including clicks on the toggle.
        if (BaseActivity.isFastClick() || functionLock.isLocked()) {
            return true
        }
        if (input == null || toggleView.id == input.id) {
            onClick(input)
            return false
        }

        if (input is ClickDelegateImageView) {
            val index = itemViews.indexOf(input)
            // A newly picked item is selected and its parent is clicked; the item's own listener
            // (this) then passes the click on. Tapping the item that is already selected, or a
            // view not in itemViews, only clicks the parent and is blocked.
            if (index >= 0 && index != selectedIndex) {
                selectIndex(index)
                (input.parent as? View)?.performClick()
                return false
            }
            (input.parent as? View)?.performClick()
        } else {
            onClick(input)
            return false
        }
        return true
    }

    fun setToggleEnabled(enable: Boolean) {
        if (enable == toggleView.isEnabled) return
        // If the toggle's parent is not a MotionLayout, nothing changes, not even the enabled
        // state.
        val toggleContainer = toggleView.parent as? MotionLayout ?: return
        toggleContainer.transitionToStart()
        toggleView.isEnabled = enable
        if (enable) {
            toggleView.alpha = 1f
        } else {
            toggleView.alpha = 0.5f
            // Disabling also resets the selection to defaultIndex.
            selectIndex(defaultIndex)
        }
    }


    fun selectViewById(@IdRes id: Int) {
        itemViews.find { it.id == id }?.let {
            selectIndex(itemViews.indexOf(it))
        }
    }

    fun selectIndex(index: Int) {
        if (selectedIndex == index) {
            return
        }
        val newSelectView = itemViews[index]

        selectedIndex = index
        selectedView.isSelected = false
        selectedView = newSelectView
        selectedView.isSelected = true

        // This uses containsKey rather than a null check, so an item with no drawable has its null
        // cached too.
        if (drawableCache.containsKey(newSelectView.id)) {
            toggleView.setImageDrawable(drawableCache[newSelectView.id])
        } else {
            // newDrawable builds a separate drawable for the toggle from the item's state.
            val target = selectedView.drawable?.mutate()?.constantState?.newDrawable()
            toggleView.setImageDrawable(target)
            drawableCache[newSelectView.id] = target
        }
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
    }
}
