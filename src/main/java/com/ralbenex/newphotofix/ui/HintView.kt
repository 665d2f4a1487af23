package com.ralbenex.newphotofix.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The hint line of the image-fix screen: a text view that ImageFixFragment fills with a string
 * resource, shows for a while and hides again.
 */
class HintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr)
