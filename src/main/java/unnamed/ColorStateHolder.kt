package unnamed

import androidx.compose.ui.graphics.Color
import com.ralbenex.commont.widget.colorpicker.widget.ColorSeekBar

/**
 * Hands the eyedropper's colours to one callback: each colour as it is picked (end = false), then
 * the last one again when the drag ends (end = true).
 */
class ColorStateHolder : ColorChangeListener {

    private var callback: ((Color, Boolean) -> Unit)? = null

    private var lastColor: Color? = null

    fun setCallback(callback: (color: Color, end: Boolean) -> Unit) {
        this.callback = callback
    }

    override fun onStartTrackingTouch(seekBar: Any?) {
        lastColor = null
    }

    override fun onStopTrackingTouch(seekBar: Any?) {
        // A drag that picked nothing reports no end colour.
        lastColor?.let { callback?.invoke(it, true) }
    }

    override fun onColorChanged(source: Any?, color: Int, fromUser: Boolean) {
        val picked = Color(color)
        lastColor = picked
        callback?.invoke(picked, false)
    }

    override fun onColorChanged(colorSeekBar: ColorSeekBar, progress: Int, color: Int, fromUser: Boolean) {
        onColorChanged(colorSeekBar, color, fromUser)
    }
}
