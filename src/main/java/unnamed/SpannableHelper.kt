package unnamed

import android.widget.TextView

/**
 * Switches one TextView between single-line and multi-line layout; TextBuilder attaches it on
 * first single-line use and keeps it for later calls.
 */
class SpannableHelper private constructor(private val view: TextView) {

    fun setSingleLine(singleLine: Boolean) {
        view.isSingleLine = singleLine
    }

    companion object {
        fun attach(view: TextView): SpannableHelper = SpannableHelper(view)
    }
}
