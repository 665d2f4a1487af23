package unnamed

import com.ralbenex.commont.widget.colorpicker.widget.ColorListView

/**
 * Hears the taps on a ColorListView page: a color chosen, the selected color tapped again
 * (cleared), the empty cell after the list (add the current color) and a long-pressed color
 * confirmed by a second tap (remove it; [layoutPosition] is its index in the whole list).
 */
interface ColorListListener {
    fun onColorSelected(color: Int)
    fun onColorCleared()
    fun onColorAdded(helper: ColorListView)
    fun onColorRemoved(helper: ColorListView, layoutPosition: Int, oldValue: Int)
}
