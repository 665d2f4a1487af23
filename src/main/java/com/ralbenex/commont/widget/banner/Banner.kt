package com.ralbenex.commont.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The banner view the VIP layouts place (the usercenter bindings hold it by type). No page of the
 * tree sets it up yet, so it is a plain container of the views the layout gives it.
 */
open class Banner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
