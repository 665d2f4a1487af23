/*
 * Adapts a BodyWarpRenderer to the GPUImage filter lifecycle. onInit initializes it,
 * onOutputSizeChanged resizes it when it reports a need, onDraw applies the latest frame
 * parameters and draws the input texture, and onDestroy releases it. Frame parameters arrive
 * through setFrameData, possibly from another thread, and are swapped under a lock so each draw
 * sees one whole ReshapeRenderParam.
 */
package unnamed

import androidx.annotation.WorkerThread
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GpuImageRenderFilter(
    private val renderer: BodyWarpRenderer = createRenderer()
) : GPUImageFilter() {
    
    private val lock = Any()

    /**
     * Starts with zero size and no effects until setFrameData is first called.
     */
    private var frameData = ReshapeRenderParam(0, 0, emptyList(), 0)
    
    override fun onDestroy() {
        renderer.release()
        super.onDestroy()
    }

    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer
    ) {
        // Queued GL tasks run first, and drawing is skipped until the program is initialized.
        runPendingOnDrawTasks()
        if (!isInitialized) {
            return
        }
        
        // Only the reference is read under the lock, and the renderer calls run outside it, so
        // setFrameData callers do not wait on drawing.
        val data = synchronized(lock) { frameData }
        renderer.setSize(data.sourceWidth, data.sourceHeight)
        renderer.setEffects(data.effects)

        renderer.draw(textureId)
    }
    
    override fun onInit() {
        super.onInit()
        renderer.initialize()
    }
    
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        if (renderer.needsResize()) {
            renderer.resize(width, height)
        }
    }

    fun setFrameData(data: ReshapeRenderParam) {
        synchronized(lock) {
            frameData = data
        }
    }

    @WorkerThread
    fun uploadItems(width: Int, height: Int, items: Iterable<BodyShapingEffect>) {
        renderer.upload(width, height, items)
    }

    companion object {
        fun createRenderer(): BodyWarpRenderer {
            return BodyWarpRenderer(
                WarpOptions(
                    meshSpec = BodyWarpMeshSpec(
                        maxEffectiveWidthPx = 1024,
                        maxEffectiveHeightPx = 1024,
                        maxColumns = 64,
                        maxRows = 64
                    )
                )
            )
        }
    }
}
