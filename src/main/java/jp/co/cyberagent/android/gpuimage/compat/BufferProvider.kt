/*
 * Hands out vertex and texture-coordinate buffers for drawing. Buffers passed to setOverallBuffer
 * are returned until clearOverallBuffer; otherwise the full-frame cube and unrotated texture
 * coordinates are used.
 */
package jp.co.cyberagent.android.gpuimage.compat

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

/**
 * Vertex and texture-coordinate buffers for the stages of a chain: the caller's buffers while the
 * final stage draws ([setOverallBuffer]), otherwise the full-frame quad.
 */
internal class BufferProvider {
    /**
     * Built once as direct, native-order buffers so GL can read them.
     */
    private val defaultCube = floatBufferOf(GPUImageRenderer.CUBE)
    private val defaultTexture = floatBufferOf(TextureRotationUtil.TEXTURE_NO_ROTATION)
    private var cubeBuffer: FloatBuffer? = null
    private var textureBuffer: FloatBuffer? = null

    fun setOverallBuffer(cube: FloatBuffer?, texture: FloatBuffer?) {
        cubeBuffer = cube
        textureBuffer = texture
    }

    fun clearOverallBuffer() {
        cubeBuffer = null
        textureBuffer = null
    }

    /**
     * Rewinds to 0 on each call so the draw reads from the first value.
     */
    fun provideCubeBuffer(): FloatBuffer = (cubeBuffer ?: defaultCube).apply { position(0) }

    fun provideTextureBuffer(): FloatBuffer = (textureBuffer ?: defaultTexture).apply { position(0) }

    private fun floatBufferOf(values: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            // put leaves the position at the end, so it is rewound here.
            position(0)
        }
}
