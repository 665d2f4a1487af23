/*
 * Image view whose clicks first pass through an optional filter, so another object such as
 * ExpandHelper can block a click before any listener runs.
 */
package com.ralbenex.beautycamera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.arch.core.util.Function

class ClickDelegateImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    AppCompatImageView(
        context, attributeSet
    ) {

    // Returning true from the filter swallows the click.
    var clickFilter: Function<View, Boolean>? = null

    override fun performClick(): Boolean {
        // With no filter set, the comparison is false and the click goes ahead as usual.
        return if (clickFilter?.apply(this) == true) {
            false
        } else {
            super.performClick()
        }
    }

}
