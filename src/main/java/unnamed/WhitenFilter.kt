package unnamed

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import androidx.annotation.ColorInt
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The whitening of the whiten-fix page: lightens the picture towards [color] (screen blend, so
 * darker tones gain most), mixed in by [intensity] (0 leaves the picture as it is, 1 applies the
 * full blend). The page masks the result to the painted strokes.
 */
class WhitenFilter(context: Context) : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {

    private val appContext = context.applicationContext
    private var colorLocation = 0
    private var intensityLocation = 0

    @ColorInt
    var color: Int = Color.WHITE
        set(value) {
            field = value
            runOnDraw { applyColor() }
        }

    var intensity: Float = 0.5f
        set(value) {
            field = value
            runOnDraw { GLES20.glUniform1f(intensityLocation, value) }
        }

    override fun onInit() {
        super.onInit()
        colorLocation = GLES20.glGetUniformLocation(program, "whitenColor")
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
    }

    override fun onInitialized() {
        super.onInitialized()
        // Uniforms reach the program only while it is in use: set them at the first draw.
        runOnDraw {
            applyColor()
            GLES20.glUniform1f(intensityLocation, intensity)
        }
    }

    private fun applyColor() {
        GLES20.glUniform3f(
            colorLocation,
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f
        )
    }

    companion object {
        const val FRAGMENT_SHADER = """precision mediump float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec3 whitenColor;
uniform float intensity;
void main() {
    vec4 base = texture2D(inputImageTexture, textureCoordinate);
    vec3 screen = 1.0 - (1.0 - base.rgb) * (1.0 - whitenColor);
    gl_FragColor = vec4(mix(base.rgb, screen, clamp(intensity, 0.0, 1.0)), base.a);
}"""
    }
}
