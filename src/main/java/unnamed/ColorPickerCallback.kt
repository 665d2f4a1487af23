package unnamed

/**
 * Hands a colour from the palette to the control that asked for it. A packed
 * [androidx.compose.ui.graphics.Color] value of Color.Unspecified (16) means no colour was picked.
 */
fun interface ColorPickerCallback {
    fun onColorPicked(color: Long, request: ColorListener2)
}
