/*
 * draw builds the shader program on first use and caches its locations. It then binds the texture
 * on unit 0, uploads both matrices and the shared vertex buffers, draws one strip and unbinds
 * everything. release deletes the program and sets it to 0, which makes the next draw build it
 * again.
 */
package unnamed

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws an external (camera or video) texture as a full quad into the current framebuffer and viewport: the
 * texture matrix maps the quad's coordinates into the texture (the SurfaceTexture's transform), the MVP matrix
 * places the quad. Runs on the GL thread; the program is made on the first draw and freed by release.
 */
class ExternalTextureDrawer {
    private var program = 0
    private var positionHandle = 0
    private var texCoordHandle = 0
    private var texMatrixHandle = 0
    private var mvpMatrixHandle = 0
    private var samplerHandle = 0

    fun draw(textureId: Int, texMatrix: FloatArray, mvpMatrix: FloatArray) {
        // An id of 0 means there is no program yet, or release has run; the handles are looked up
        // only here, together with the program they belong to.
        if (program == 0) {
            program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
            positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
            texCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord")
            texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix")
            mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")
            samplerHandle = GLES20.glGetUniformLocation(program, "sTexture")
        }
        GLES20.glUseProgram(program)
        // The fragment shader samples a samplerExternalOES set to unit 0, so the texture must be
        // bound to the external OES target on GL_TEXTURE0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glUniform1i(samplerHandle, 0)
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0)
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)
        // glVertexAttribPointer reads from the buffer's current position, and these buffers are
        // shared across drawers, so each is rewound first.
        VERTICES.position(0)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, VERTICES)
        TEX_COORDS.position(0)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS)
        // The strip (-1,-1), (1,-1), (-1,1), (1,1) forms two triangles that cover clip space;
        // texture coordinates run 0 to 1 before uTexMatrix maps them.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
        // Unbinding leaves later GL calls on this context free of this texture and program.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES20.glUseProgram(0)
    }

    /** Frees the program; a later draw makes it again. */
    fun release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program)
            program = 0
        }
    }

    private companion object {
        const val VERTEX_SHADER = """
            uniform mat4 uMVPMatrix;
            uniform mat4 uTexMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTextureCoord;
            varying vec2 vTextureCoord;
            void main() {
                gl_Position = uMVPMatrix * aPosition;
                vTextureCoord = (uTexMatrix * aTextureCoord).xy;
            }
        """
        const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTextureCoord;
            uniform samplerExternalOES sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, vTextureCoord);
            }
        """

        val VERTICES: FloatBuffer = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        val TEX_COORDS: FloatBuffer = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        /**
         * Four bytes per float, so 8 floats take 32 bytes; the position is rewound after put so
         * reads start at 0.
         */
        fun floatBuffer(vararg values: Float): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }
    }
}
