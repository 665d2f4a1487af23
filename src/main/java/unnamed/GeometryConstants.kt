package unnamed

import android.opengl.GLES11Ext
import android.opengl.GLES20

/**
 * The full-screen quad drawn as a GL_TRIANGLE_STRIP: NDC corners bottom-left, bottom-right,
 * top-left, top-right, and the matching texture coordinates (0,0 at the bottom left).
 */
object GeometryConstants {
    private val VERTICES = floatArrayOf(
        -1f, -1f,
        1f, -1f,
        -1f, 1f,
        1f, 1f
    )
    private val TEXTURE_COORDS = floatArrayOf(
        0f, 0f,
        1f, 0f,
        0f, 1f,
        1f, 1f
    )

    /** No texture yet: createOesTexture generates one. */
    const val NO_TEXTURE = -1

    fun vertexCoords(): FloatArray = VERTICES

    fun ndcVertices(): FloatArray = VERTICES

    fun textureCoords(): FloatArray = TEXTURE_COORDS

    /**
     * Binds [textureId] as an external OES texture (generating one when it is NO_TEXTURE), sets
     * linear filtering and edge clamping, and returns its id.
     */
    fun createOesTexture(textureId: Int): Int {
        var id = textureId
        if (id == NO_TEXTURE) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            id = ids[0]
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        return id
    }
}
