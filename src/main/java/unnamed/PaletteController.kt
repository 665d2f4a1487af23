package unnamed

/**
 * A tool that opens the photo-fix palette: the palette hands the tool its [ColorPickerCallback]
 * while it is shown and calls the returned function when it goes away.
 */
interface PaletteController {
    fun setPaletteCallback(callback: ColorPickerCallback): () -> Unit
}
