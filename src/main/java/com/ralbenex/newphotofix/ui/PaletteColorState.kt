package com.ralbenex.newphotofix.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.ralbenex.commont.widget.colorpicker.widget.ColorHistoryState
import unnamed.ColorListener2
import unnamed.ColorPickerCallback

/**
 * The photo-fix palette's state. A tool opens the palette through [onColorPicked] with its current
 * colour and the listener that takes the picked colours; [reset] closes it again.
 */
class PaletteColorState : ColorPickerCallback {

    private val listener = mutableStateOf<ColorListener2?>(null)
    private val defaultColor = mutableStateOf(Color.Unspecified)
    private val colorSize = mutableIntStateOf(0)
    private val colorHistory = ColorHistoryState()

    override fun onColorPicked(color: Long, request: ColorListener2) {
        defaultColor.value = Color(color.toULong())
        listener.value = request
    }

    fun isVisible(): Boolean = listener.value != null

    /** Hands the packed colour [color] to the tool that opened the palette. */
    fun seekTo(color: Long) {
        val target = listener.value ?: return
        target.onColorChanged(this, Color(color.toULong()).toArgb(), true)
    }

    fun applyColor(color: Color) {
        seekTo(color.value.toLong())
    }

    fun reset() {
        listener.value = null
    }

    fun getColorHistory(): ColorHistoryState = colorHistory

    fun getDefaultColor(): Color = defaultColor.value

    fun getColorSize(): Int = colorSize.intValue

    fun setColorSize(size: Int) {
        colorSize.intValue = size
    }
}
