package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.StyleParameter

/** Told by the one-key beauty state when its parameters change (live) and when a change is settled. */
interface OnStyleChangeListener {
    /** The parameters changed and the result must be drawn again. */
    fun onReset()

    /** A style or intensity change was settled, with the style as it now stands. */
    fun onStyleChanged(style: StyleParameter)
}
