/*
 * Applies a brightness shift and then a contrast stretch on the GPU, both driven by one strength
 * uniform. setParameter accepts only type 409 and passes the value to updateStrength, which stores
 * it and queues the upload. reset returns strength to 0, where the shader leaves colors unchanged.
 * The uniform location is found in onInit, and the stored value is pushed in onInitialized, so a
 * strength set before initialization still reaches the shader.
 */
package unnamed

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class ContrastFilter(initialStrength: Float = 0.0f) : GPUImageFilter(
    VERTEX_SHADER,
    FRAGMENT_SHADER
), FilterControl {
    private var strength: Float = initialStrength
    private var strengthLocation = 0

    /**
     * Uses the FilterControl default rather than the superclass version.
     */
    override fun shouldSkipRender(): Boolean = super<FilterControl>.shouldSkipRender()

    override fun supportsFilterType(format: Int): Boolean {
        return format == 409
    }

    override fun setParameter(type: Int, value: Float): Boolean {
        if (!supportsFilterType(type)) {
            return false
        }
        updateStrength(value)
        return true
    }

    override fun isChanged(): Boolean {
        // Zero is the identity strength, so any other stored value counts as a change.
        return strength != 0.0f
    }

    private fun updateStrength(value: Float) {
        if (strength == value) {
            return
        }
        strength = value
        setFloat(strengthLocation, strength)
    }

    override fun onInit() {
        super.onInit()
        strengthLocation = GLES20.glGetUniformLocation(program, FLOAT_STRENGTH)
    }

    override fun onInitialized() {
        super.onInitialized()
        setStrength(strength)
    }

    /**
     * Uploads directly without updating the stored strength, so isChanged and the equality check
     * in updateStrength ignore this value.
     */
    fun setStrength(strength: Float) {
        setFloat(strengthLocation, strength)
    }

    override fun reset() {
        updateStrength(0.0f)
    }

    companion object {
        const val FLOAT_STRENGTH = "strength"

        private const val VERTEX_SHADER = NO_FILTER_VERTEX_SHADER

        /**
         * Example with strength 0.1: a channel at 0.6 becomes 0.7, then (0.7-0.5)*1.5+0.5 = 0.8. A
         * negative strength darkens the image but still raises contrast, because the shader uses
         * abs.
         */
        const val FRAGMENT_SHADER: String = """
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform lowp float $FLOAT_STRENGTH;
            void main()
            {
                lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
                lowp vec4 brightnessResult = vec4((textureColor.rgb + vec3($FLOAT_STRENGTH)), textureColor.w);
                lowp vec4 contrastResult = vec4(((brightnessResult.rgb - vec3(0.5)) * (abs($FLOAT_STRENGTH) * 5.0 + 1.0) + vec3(0.5)), brightnessResult.a);
                gl_FragColor = contrastResult;
            }
        """
    }
}
