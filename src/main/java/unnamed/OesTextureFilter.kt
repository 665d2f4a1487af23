/*
 * Renders an external OES texture, such as a SurfaceTexture's output, as a full quad and
 * transforms its texture coordinates by a 4×4 vaMatrix uniform. onInit looks up the uniform, and
 * onInitialized pushes the current matrix through the property setter. Each onDraw uploads the
 * matrix again, optionally after overwriting it with the SurfaceTexture's transform, then binds
 * positions, coordinates and the texture, draws and unbinds. The getter hands out the stored array
 * itself, so writes into it persist.
 */
package unnamed

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.FloatBuffer

open class OesTextureFilter(
    vertexShader: String = VERTEX_SHADER, fragmentShader: String = FRAGMENT_SHADER,
    var isSurfaceTransform: Boolean = false
) : GlFilter(vertexShader, fragmentShader) {

    /**
     * Stays 0 until onInit resolves the uniform.
     */
    var vaMatrixLocation = 0
    private var vaMatrixValue: FloatArray? = null
    open var vaMatrix: FloatArray
        get() {
            // Lazily starts from the identity matrix
            var matrix = vaMatrixValue
            if (matrix == null) {
                matrix = FloatArray(16)
                Matrix.setIdentityM(matrix, 0)
                vaMatrixValue = matrix
            }
            return matrix
        }
        set(value) {
            vaMatrixValue = value
            // Passes the new array to setFloatArray at the current location, which is still 0
            // before onInit.
            setFloatArray(vaMatrixLocation, value)
        }

    override fun onDraw(cameraTexture: GpuRenderer.GPURendererDataSource, vertexBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        val textureId = cameraTexture.glTextureId
        GLES20.glUseProgram(handle)
        runPendingTasks()
        val matrix = vaMatrix
        if (isSurfaceTransform) {
            // getTransformMatrix fills the stored array in place, so the last surface transform is
            // kept and reused while surfaceTexture is null.
            cameraTexture.surfaceTexture?.getTransformMatrix(matrix)
        }
        GLES20.glUniformMatrix4fv(vaMatrixLocation, 1, false, matrix, 0)
        if (!isInitialized) {
            return
        }
        vertexBuffer.position(0)
        GLES20.glVertexAttribPointer(
            positionAttribLocation,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            vertexBuffer
        )
        GLES20.glEnableVertexAttribArray(positionAttribLocation)
        textureBuffer.position(0)
        GLES20.glVertexAttribPointer(
            textureCoordAttribLocation,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            textureBuffer
        )
        GLES20.glEnableVertexAttribArray(textureCoordAttribLocation)
        // A textureId of -1 skips binding and leaves texture unit 0 as it was.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
            GLES20.glUniform1i(inputTextureLocation, 0)
        }
        onDrawArraysPre()
        // Four vertices of two floats each form the quad, so each buffer needs at least 8 floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionAttribLocation)
        GLES20.glDisableVertexAttribArray(textureCoordAttribLocation)
        // Unbinds the external texture so later draws do not sample it.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
    }

    override fun onInit() {
        super.onInit()
        vaMatrixLocation = GLES20.glGetUniformLocation(handle, "vaMatrix")
    }

    override fun onInitialized() {
        super.onInitialized()
        // Self-assignment runs the setter now that vaMatrixLocation is known, sending the identity
        // matrix or any matrix set earlier.
        vaMatrix = vaMatrix
    }

    companion object {
        /**
         * Passes positions through unchanged and gives the fragment stage the xy of the texture
         * coordinate transformed by vaMatrix.
         */
        const val VERTEX_SHADER = "" +
                "precision mediump float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform mat4 vaMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (inputTextureCoordinate*vaMatrix).xy;\n" +
                "}"
        const val FRAGMENT_SHADER = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform samplerExternalOES inputImageTexture; \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}"
    }
}
