package unnamed

/**
 * A replacement history step that keeps the editor's parameters ([getData]) and the channel that
 * was selected ([getChannel]); it leaves the picture as it is.
 */
internal class TransitionState(private var data: ReplacementData? = null, private val channel: Int) : DrawState, DataHolder {

    fun getChannel(): Int = channel

    override fun getData(): ReplacementData? = data

    override fun setData(replacementData: ReplacementData?) {
        data = replacementData
    }

    override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper = image

    /** Holds no bitmap of its own. */
    override fun recycle() = Unit
}
