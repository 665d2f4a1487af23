package unnamed

/**
 * The mosaic layer's undo states recorded while it paints with the brush (StrokeLayerView's mode 0),
 * beside the plain forms recorded while it erases ([ImageSource2], [ClearTool]): the layer counts
 * these to know whether anything was painted (StrokeLayerView.hasEraseTools).
 */
interface DrawTool : DrawState

/** The mask cached under [key], recorded by a brush stroke. */
class DrawValueTool(key: String) : ImageSource2(key), DrawTool

/** No mask yet, recorded by a brush stroke: drawing hands the image back unchanged. */
class DrawEmptyTool : DrawTool {
    override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper = image

    override fun recycle() = Unit
}
