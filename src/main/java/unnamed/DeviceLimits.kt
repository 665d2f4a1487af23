package unnamed

import android.opengl.GLES20

/** Largest bitmap side the device can render: GL's max texture size, 4096 until a GL context answers. */
object DeviceLimits {
    private const val FALLBACK_SIZE = 4096

    @Volatile
    private var measured = 0

    @JvmStatic
    fun maxBitmapSize(): Int {
        if (measured > 0) return measured
        val result = IntArray(1)
        try {
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, result, 0)
        } catch (e: Throwable) {
            return FALLBACK_SIZE
        }
        if (result[0] > 0) measured = result[0]
        return if (result[0] > 0) result[0] else FALLBACK_SIZE
    }
}
