/*
 * GPUImage filter that samples an external OES texture, such as SurfaceTexture frames, through a
 * 4x4 texture-coordinate matrix. onInit looks up the uTexMatrix uniform, onInitialized uploads the
 * stored matrix, and onDraw binds to GL_TEXTURE_EXTERNAL_OES instead of a 2D target. setTexMatrix
 * may be called at any time; its upload is queued and applied on the next draw.
 */
package unnamed

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class TextureMatrixFilter
    @JvmOverloads
    constructor(
        vertexShader: String = VERTEX_SHADER,
        fragmentShader: String = FRAGMENT_SHADER,
    ) : GPUImageFilter(vertexShader, fragmentShader) {
        private var texMatrixLocation = -1
        // Starts as identity, so texture coordinates pass through unchanged until a matrix is set.
        private var texMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

        public override fun onDraw(
            textureId: Int,
            cubeBuffer: FloatBuffer,
            textureBuffer: FloatBuffer,
        ) {
            GLES20.glUseProgram(program)
            // Pending tasks, including queued uniform uploads and scheduleDraw completions, run
            // before the initialization check, so they run even when the filter is not yet
            // initialized.
            runPendingOnDrawTasks()
            if (!isInitialized)
                return

            cubeBuffer.position(0)
            GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer)
            GLES20.glEnableVertexAttribArray(attribPosition)
            textureBuffer.position(0)
            GLES20.glVertexAttribPointer(
                attribTextureCoordinate,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                textureBuffer,
            )
            GLES20.glEnableVertexAttribArray(attribTextureCoordinate)

            if (textureId != OpenGlUtils.NO_TEXTURE) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
                GLES20.glUniform1i(uniformTexture, 0)
            }

            onDrawArraysPre()

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(attribPosition)
            GLES20.glDisableVertexAttribArray(attribTextureCoordinate)
            // Unbinds the external target so that the texture stays bound only for this draw.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        }

        override fun onInit() {
            super.onInit()
            texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix")
        }

        override fun onInitialized() {
            super.onInitialized()
            // Uploads again because uploads queued before onInit used location -1, which GL
            // ignores.
            setTexMatrix(texMatrix)
        }

        // The deferred completes on the GL thread when the next onDraw runs its pending tasks; if
        // no draw follows, it never completes.
        fun scheduleDraw(): Deferred<Unit> = CompletableDeferred<Unit>().also { c -> runOnDraw { c.complete(Unit) } }

        // The copy holds the same array reference, so later changes to that array affect both
        // filters.
        fun copy(): TextureMatrixFilter = TextureMatrixFilter().also { it.setTexMatrix(this@TextureMatrixFilter.texMatrix) }

        fun setTexMatrix(m: FloatArray?) {
            if (m == null) {
                // A null resets the current array in place, which also changes any filter that
                // shares it.
                Matrix.setIdentityM(texMatrix, 0)
            } else {
                texMatrix = m
            }
            setUniformMatrix4f(texMatrixLocation, texMatrix)
        }

        companion object {
            /**
             * In GLSL, a row vector times a matrix equals transpose(uTexMatrix) times the
             * coordinate, so the matrix is applied transposed.
             */
            const val VERTEX_SHADER =
                " \n" +
                    "            attribute vec4 position;\n" +
                    "            attribute vec4 inputTextureCoordinate;\n" +
                    "            uniform mat4 uTexMatrix;\n" +
                    "            varying vec2 textureCoordinate;\n" +
                    "           \n" +
                    "            void main(){\n" +
                    "                gl_Position = position;\n" +
                    "                textureCoordinate = (  inputTextureCoordinate * uTexMatrix).xy;\n" +
                    "            }\n" +
                    "            "

            const val FRAGMENT_SHADER =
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
