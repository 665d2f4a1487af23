package unnamed

/**
 * A [Pipeline] that hands every call on to [delegate]; subclasses override a call to hear it and
 * pass it on through super.
 */
open class PipelineListenerAdapter(private val delegate: Pipeline) : Pipeline {
    override fun release() = delegate.release()

    override fun setConfig(itemQueue: ItemQueue) = delegate.setConfig(itemQueue)

    override fun setListener2(snapshot: ReshapeAllParamSnapshot) = delegate.setListener2(snapshot)

    override fun setRenderer(snapshot: ReshapeParamSnapshot) = delegate.setRenderer(snapshot)

    override fun start4() = delegate.start4()
}
