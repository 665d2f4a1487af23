package unnamed

/** Hands the reshape render task the frame to draw for an image of the given size. */
interface RenderContext2 {
    fun getRenderParam(imageWidth: Int, imageHeight: Int): ReshapeRenderParam
}
