/*
 * Lets a GPUImageFilter act as a render stage: init, resize, render and release each call straight
 * into the filter. The vertex and texture buffers are fetched from the providers on every render,
 * so the owner can swap them between frames.
 */
package jp.co.cyberagent.android.gpuimage.compat

import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

// 用于将 GPUImageFilter 桥接为 RenderStage
internal class GPUImageFilterBridging(
    val filter: GPUImageFilter,
    private val cubeBufferProvider: () -> FloatBuffer,
    private val textureBufferProvider: () -> FloatBuffer,
) : RenderStage, RenderSkippable {
    override fun init() {
        filter.ifNeedInit()
    }

    /**
     * Uses the filter's own equals.
     */
    fun isEqualTo(filter: GPUImageFilter): Boolean = this.filter == filter

    override fun onSizeChanged(width: Int, height: Int) {
        filter.onOutputSizeChanged(width, height)
    }

    override fun release() {
        filter.destroy()
    }

    override fun render(textureId: Int) {
        val cubeBuffer = cubeBufferProvider()
        val textureBuffer = textureBufferProvider()

        filter.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    override fun shouldSkipRender(): Boolean {
        // True only when the wrapped filter is itself RenderSkippable and asks to be skipped.
        return filter is RenderSkippable && filter.shouldSkipRender()
    }

    override fun toString(): String {
        return "GPUImageFilterBridging(filter=$filter)"
    }
}
