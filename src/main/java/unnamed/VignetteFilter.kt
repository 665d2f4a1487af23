/*
 * Darkens pixels toward black with their distance from the image centre, fading in between a
 * radius given by strength and 1.0 in texture coordinates. The strength is set through the
 * filter-control interface under one key. It is sent to the shader uniform whenever it changes and
 * once after initialization.
 */
package unnamed

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class VignetteFilter @JvmOverloads
constructor(vignetteStart: Float = 1.0f) :
    GPUImageFilter(
        "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        FRAGMENT_SHADER
    ), FilterControl {

    /**
     * 开始效果
     */
    private var vignetteStart = vignetteStart
        set(value) {
            // Uploads only on an actual change.
            if (field == value) return
            field = value
            uploadStrength(value)
        }

    private var strengthLocation = 0

    // Reports a change whenever strength differs from the reset value 1.0.
    override fun isChanged(): Boolean = vignetteStart != 1f

    override fun supportsFilterType(key: Int): Boolean {
        // Only key 411 is accepted; setParameter rejects all other keys.
        return key == 411
    }

    override fun setParameter(key: Int, value: Float): Boolean {
        if (!supportsFilterType(key)) return false
        vignetteStart = value
        return true
    }

    override fun onInit() {
        super.onInit()
        // Must run after the program is built so the uniform location is valid for uploads.
        strengthLocation = GLES20.glGetUniformLocation(program, "strength")
    }

    override fun onInitialized() {
        super.onInitialized()
        uploadStrength(vignetteStart)
    }

    fun uploadStrength(strength: Float) {
        setFloat(strengthLocation, strength)
    }

    override fun reset() {
        vignetteStart = 1.0f
    }

    override fun shouldSkipRender(): Boolean = super<FilterControl>.shouldSkipRender()

    companion object {
        // The shader premultiplies color by alpha and blends toward black by smoothstep(strength,
        // 1.0, distance); for example, strength 0.3 leaves pixels within 0.3 of the centre
        // untouched. The result is divided by the blended alpha, and zero alpha gives transparent
        // black.
        const val FRAGMENT_SHADER = """
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            lowp vec2 vignetteCenter = vec2(0.5, 0.5);
            lowp vec3 vignetteColor = vec3(0.0, 0.0, 0.0);
            uniform highp float strength;
            highp float vignetteEnd = 1.0;
            void main()
            {
                lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
                lowp vec3 rgb = color.rgb * color.a;
                lowp float d = distance(textureCoordinate, vec2(vignetteCenter.x, vignetteCenter.y));
                lowp float percent = smoothstep(strength, vignetteEnd, d);
                lowp vec3 mixRgbColor = mix(rgb, vignetteColor, percent);
                lowp float mixAlpha = mix(color.a, 1.0, percent);
                if (mixAlpha <= 0.0) {
                    gl_FragColor = vec4(0.0);
                } else {
                    gl_FragColor = vec4(mixRgbColor / mixAlpha, mixAlpha);
                }
            }
        """
    }
}
