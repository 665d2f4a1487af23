// Stand-in for SuperTextView's row view (com.allen.library, lygttpod/SuperTextView), which no
// registry here serves. The app's layouts place it; the app's code sets nothing on it.
package com.allen.library

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

open class SuperTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr)
