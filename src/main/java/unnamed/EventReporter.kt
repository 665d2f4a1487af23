package unnamed

/** The background tool's use events (gallery import, colour picker, palette), logged like the page's other events. */
object EventReporter {
    fun reportGallery() = Logger3.logEvent("BackgroundGallery")

    fun reportColorPicker() = Logger3.logEvent("BackgroundColorPicker")

    fun reportPalette() = Logger3.logEvent("BackgroundPalette")
}
