/*
 * Text view with the same click hook as ClickDelegateImageView: if the filter returns true,
 * performClick stops before the normal listeners run.
 */
package com.ralbenex.beautycamera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.arch.core.util.Function
import com.ralbenex.commont.widget.SuperTextView

class ClickDelegateSuperTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SuperTextView(
        context, attributeSet, defStyleAttr
    ) {

    // Returning true from the filter swallows the click.
    var clickFilter: Function<View, Boolean>? = null

    override fun performClick(): Boolean {
        // A blocked click returns false to report that no handler ran.
        return if (clickFilter?.apply(this) == true) {
            false
        } else {
            super.performClick()
        }
    }

}
