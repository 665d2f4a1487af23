package jp.co.cyberagent.android.gpuimage.compat

import jp.co.cyberagent.android.gpuimage.util.GlTextureInfo

/**
 * The two offscreen textures the middle stages of a chain draw into in turn, so a stage never
 * writes the texture it reads. They are kept between frames while the size stays the same.
 */
internal class PingPongTextures {
    private val textures = arrayOfNulls<GlTextureInfo>(2)
    private var next = 0

    /** Starts a chain: textures of another size are dropped and the first one is used next. */
    fun reset(width: Int, height: Int) {
        for (i in textures.indices) {
            val texture = textures[i]
            if (texture != null && (texture.width != width || texture.height != height)) {
                texture.release()
                textures[i] = null
            }
        }
        next = 0
    }

    /** The texture to draw into now; the two alternate from one call to the next. */
    fun acquire(width: Int, height: Int): GlTextureInfo {
        val index = next
        next = 1 - next
        val current = textures[index]
        if (current != null && current.width == width && current.height == height) return current
        current?.release()
        return GlTextureInfo.create(width, height).also { textures[index] = it }
    }

    /** Deletes both textures; they are made again on the next [acquire]. */
    fun clear() {
        for (i in textures.indices) {
            textures[i]?.release()
            textures[i] = null
        }
        next = 0
    }
}
