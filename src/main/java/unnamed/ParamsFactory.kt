package unnamed

/** The reshape parameters for an image size: the frame to render and the data the reshape step saves. */
interface ParamsFactory : RenderContext2 {
    fun getSize(width: Int, height: Int): ReshapeOperate.ReshapeData
}
