/*
 * GPU filter that replaces input pixels with overlay pixels wherever the mask's alpha matches a
 * chosen mark byte. drawOverlay stores the overlay texture, mask texture and mark, then draws.
 * onDrawArraysPre binds the overlay to unit 1 and the mask to unit 2 and uploads the mark as a
 * 0..1 float, while the base image keeps unit 0. Uniform locations are only filled by onInit, so
 * initialisation must happen before any draw.
 */
package unnamed

import android.opengl.GLES20
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils

class MaskOverlayFilter : GPUImageFilter(VERTEX_SHADER,FRAGMENT_SHADER) {
    private var overlayTextureLocation = 0
    private var maskTextureLocation = 0
    private var maskMarkLocation = 0

    /**
     * Held as a signed Byte but always read back as unsigned 0..255.
     */
    private var maskMarkValue: Byte = 0
    private var overlayTextureId = OpenGlUtils.NO_TEXTURE
    private var maskTextureId = OpenGlUtils.NO_TEXTURE
    override fun onDrawArraysPre() {
        super.onDrawArraysPre()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId)
        GLES20.glUniform1i(overlayTextureLocation, 1)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId)
        GLES20.glUniform1i(maskTextureLocation, 2)

        // Masking with 0xFF turns a byte of -1 into 255, giving 1.0; a byte of -128 becomes 128,
        // giving about 0.502.
        GLES20.glUniform1f(maskMarkLocation, ((maskMarkValue.toInt() and 0xFF) / 255f))
        // Leaves unit 0 active again after switching to units 1 and 2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    override fun onInit() {
        super.onInit()
        overlayTextureLocation = GLES20.glGetUniformLocation(program,"overlayTexture")
        maskTextureLocation = GLES20.glGetUniformLocation(program,"maskTexture")
        maskMarkLocation = GLES20.glGetUniformLocation(program,"maskMark")
    }


    fun drawOverlay(
        inputTextureId: Int,
        overlayTextureId: Int,
        maskTextureId: Int,
        maskMarkValue: Byte,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer
    ) {
        // Runs onInit on first use, so the uniform locations exist before onDrawArraysPre sets
        // them.
        ifNeedInit()
        this.overlayTextureId = overlayTextureId
        this.maskTextureId = maskTextureId
        this.maskMarkValue = maskMarkValue
        onDraw(
            inputTextureId,
            cubeBuffer,
            textureBuffer
        )
    }


    private companion object{

        const val VERTEX_SHADER =
            """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}"""

        /**
         * selected is 1 only where the mask alpha lies within 0.0019607843 (which equals 0.5/255)
         * of maskMark, so each byte value picks out exactly one mask level; mix then takes the
         * overlay colour there and the base colour everywhere else.
         */
        const val FRAGMENT_SHADER =
            """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform sampler2D overlayTexture;
            uniform sampler2D maskTexture;
            uniform lowp float maskMark;

            void main() {
                lowp vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                lowp vec4 overlayColor = texture2D(overlayTexture, textureCoordinate);
                lowp float maskValue = texture2D(maskTexture, textureCoordinate).a;
                lowp float selected = 1.0 - step(0.0019607843, abs(maskValue - maskMark));
                gl_FragColor = mix(baseColor, overlayColor, selected);
            }
        """
    }
}
