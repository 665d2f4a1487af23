package unnamed

/** The state with nothing applied: drawing hands the image back unchanged. */
class ClearTool : DrawState {
    override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper = image

    /** Holds nothing, so there is nothing to release. */
    override fun recycle() = Unit
}
