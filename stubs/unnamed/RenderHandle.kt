// Stand-in for the makeup GL renderer: the picture passes through unchanged.
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

/**
 * Plain stand-in for the makeup GL renderer (no makeup shading here): it draws the input texture
 * unchanged through a pass-through filter, so the makeup filter's output shows the picture.
 */
class RenderHandle {

    private val passThrough = GPUImageFilter()

    private val cube: FloatBuffer = floatBuffer(GPUImageRenderer.CUBE)

    private val texture: FloatBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION)

    fun initialize() = passThrough.ifNeedInit()

    fun release() = passThrough.destroy()

    fun setOutputSize(width: Int, height: Int) = passThrough.onOutputSizeChanged(width, height)

    fun render(textureId: Int, makeups: List<AppliedMakeup>, mode: RenderMode2) {
        passThrough.onDraw(textureId, cube, texture)
    }

    private fun floatBuffer(values: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            position(0)
        }
}
