package jp.co.cyberagent.android.gpuimage.compat

/**
 * One GL pass of a [GPUImageFilterGroupCompat] chain. The group calls [init] and [onSizeChanged]
 * when the stage joins the chain, [render] each frame with the input texture bound to the target
 * framebuffer, and [release] when it leaves.
 */
interface RenderStage : FilterEntry {
    fun init()

    fun onSizeChanged(width: Int, height: Int)

    /** Draws the input [textureId] into the framebuffer currently bound. */
    fun render(textureId: Int)

    fun release()
}
