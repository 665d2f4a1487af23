package unnamed

/** Told the focus editor's loupe size (0..100) when a pinch changes it (BlurMaskEditor.editCallback). */
fun interface ValueCallback {
    fun onProgressChanged(progress: Float)
}
