/*
 * Applies a GPU image filter whose fragment shader shifts brightness with the sign of one float
 * uniform, strength, and scales contrast and saturation by its magnitude. The value arrives
 * through FilterControl parameter 408 and is kept in the strength field. It is sent to the shader
 * only when it differs from the kept value. onInit looks up the uniform once the program exists,
 * and onInitialized then uploads the value held so far, so a strength set earlier still reaches
 * the shader.
 */
package unnamed

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The vertex shader passes the position and texture coordinate through unchanged.
 */
class StrengthFilter(private var strength: Float = 0f) : GPUImageFilter(
    "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}",
    fragmentShader
), FilterControl {

    /**
     * Stays 0 until onInit looks the uniform up.
     */
    private var strengthLocation = 0

    private fun uploadStrength(value: Float) {
        setFloat(strengthLocation, value)
    }

    private fun setStrength(newStrength: Float) {
        // Skipping an equal value avoids re-uploading the same uniform.
        if (strength == newStrength) return
        strength = newStrength
        uploadStrength(newStrength)
    }

    /**
     * Zero is the identity setting: the shader then gets a1 0, a2 1 and a3 1.
     */
    override fun isChanged(): Boolean {
        return strength != 0f
    }

    // the only parameter id this filter responds to
    override fun supportsFilterType(parameterId: Int): Boolean {
        return parameterId == 408
    }

    override fun setParameter(parameterId: Int, value: Float): Boolean {
        if (!supportsFilterType(parameterId)) return false
        setStrength(value)
        return true
    }

    override fun onInit() {
        super.onInit()
        strengthLocation = GLES20.glGetUniformLocation(program, "strength")
    }

    override fun onInitialized() {
        super.onInitialized()
        uploadStrength(strength)
    }

    override fun reset() {
        setStrength(0f)
    }

    override fun shouldSkipRender(): Boolean {
        // Uses FilterControl's own version of this check.
        return super<FilterControl>.shouldSkipRender()
    }

    companion object {
        /**
         * Example: strength 0.25 gives a1 0.04, a2 0.9 and a3 1.04, and -0.25 gives a1 -0.04 with
         * the same a2 and a3, since only a1 keeps the sign. The colour is shifted by a1, pulled
         * toward 0.5 by a2, then pushed away from its luminance grey by a3.
         */
        const val fragmentShader = "\n" +
                "            varying highp vec2 textureCoordinate;\n" +
                "            uniform sampler2D inputImageTexture;\n" +
                "            uniform lowp float strength;\n" +
                "            const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                "            void main()\n" +
                "            {\n" +
                "                lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "                lowp float a1 = strength * 0.04 / 0.25;\n" +
                "                lowp float a2 = 1.0 - abs(strength / -0.25) * 0.1;\n" +
                "                lowp float a3 = 1.0 + abs(strength / 0.25) * 0.04;\n" +
                "                lowp vec4 brightnessResult = vec4((textureColor.rgb + vec3(a1)), textureColor.w);\n" +
                "                lowp vec4 contrastResult = vec4(((brightnessResult.rgb - vec3(0.5)) * a2 + vec3(0.5)), brightnessResult.a);\n" +
                "                lowp float luminance = dot(contrastResult.rgb, luminanceWeighting);\n" +
                "                lowp vec3 greyScaleColor = vec3(luminance);\n" +
                "                gl_FragColor = vec4(mix(greyScaleColor, contrastResult.rgb, a3), contrastResult.w);\n" +
                "            }\n" +
                "        "
    }
}
