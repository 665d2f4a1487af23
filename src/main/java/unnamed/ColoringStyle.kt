package unnamed

import android.graphics.Color
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Recolours a material picture (the lipstick model) towards one colour: each pixel takes the
 * target colour scaled by its own brightness over meanLuma, so shading stays, and strength mixes
 * that over the original. Alpha is kept.
 */
class ColoringStyle : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var color = floatArrayOf(1f, 1f, 1f)
    private var strength = 1f
    private var meanLuma = 0.5f
    private var colorLocation = 0
    private var strengthLocation = 0
    private var meanLumaLocation = 0

    override fun onInit() {
        super.onInit()
        colorLocation = GLES20.glGetUniformLocation(program, "color")
        strengthLocation = GLES20.glGetUniformLocation(program, "strength")
        meanLumaLocation = GLES20.glGetUniformLocation(program, "meanLuma")
    }

    override fun onInitialized() {
        super.onInitialized()
        setFloatVec3(colorLocation, color)
        setFloat(strengthLocation, strength)
        setFloat(meanLumaLocation, meanLuma)
    }

    /** ARGB colour; its alpha is ignored. */
    fun setColor(argb: Int) {
        color = floatArrayOf(Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f)
        setFloatVec3(colorLocation, color)
    }

    fun setStrength(value: Float) {
        strength = value
        setFloat(strengthLocation, value)
    }

    /** The picture's average brightness (0..1); pixels this bright get exactly the target colour. */
    fun setMeanLuma(value: Float) {
        meanLuma = value
        setFloat(meanLumaLocation, value)
    }

    companion object {
        private const val FRAGMENT_SHADER = """varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform lowp vec3 color;
uniform lowp float strength;
uniform lowp float meanLuma;
void main() {
  lowp vec4 src = texture2D(inputImageTexture, textureCoordinate);
  lowp float luma = dot(src.rgb, vec3(0.299, 0.587, 0.114));
  lowp vec3 tinted = clamp(color * (luma / max(meanLuma, 0.001)), 0.0, 1.0);
  gl_FragColor = vec4(mix(src.rgb, tinted, clamp(strength, 0.0, 1.0)), src.a);
}"""
    }
}
