package unnamed

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * GPUImage filter that overlay-blends the image with a grayscale simplex noise gradient.
 *
 * The blend depends on the pixel's luminance:
 * - Below 0.45 the multiply form (2 * base * blend) is used
 * - Above 0.55 the screen form (1 - 2 * (1 - base) * (1 - blend)) is used
 * - In between both forms are interpolated
 * The result is mixed with the original by mixturePercent.
 */
class SimplexNoiseOverlayFilter : GPUImageFilter(
    /*vertexShader=*/ """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}""".trimIndent(),
    fragmentShader
), FilterControl {

    companion object Companion {
        /**
         * Noise is sampled at textureCoordinate scaled by scalex and scaley, which
         * updateTexelSizes sets to width and height. n1 maps the noise from [-1, 1] to [0, 1],
         * so blendColor runs from white at 0 to black at 1. In the middle band the weight
         * (luminance - 0.45) * 10 goes from 0 to 1, so a luminance of 0.5 gives an even mix of the
         * two forms.
         */
        internal const val fragmentShader = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float mixturePercent;
            uniform float scalex;
            uniform float scaley;

            vec2 hash22(vec2 p)
            {
                p = vec2(dot(p, vec2(127.1, 311.7)), dot(p, vec2(269.5, 183.3)));
                return -1.0 + 2.0 * fract(sin(p) * 43758.5453123);
            }

            float simplex_noise(vec2 p)
            {
                const float K1 = 0.366025404;
                const float K2 = 0.211324865;
                vec2 i = floor(p + (p.x + p.y) * K1);
                vec2 a = p - (i - (i.x + i.y) * K2);
                vec2 o = (a.x < a.y) ? vec2(0.0, 1.0) : vec2(1.0, 0.0);
                vec2 b = a - o + K2;
                vec2 c = a - 1.0 + 2.0 * K2;
                vec3 h = max(0.5 - vec3(dot(a, a), dot(b, b), dot(c, c)), 0.0);
                vec3 n = h * h * h * h * vec3(dot(a, hash22(i)), dot(b, hash22(i + o)), dot(c, hash22(i + 1.0)));
                return dot(vec3(70.0, 70.0, 70.0), n);
            }

            void main()
            {
                mediump vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);
                float n1 = (simplex_noise(textureCoordinate * vec2(scalex, scaley)) + 1.0) / 2.0;
                vec4 colorStart = vec4(1.0, 1.0, 1.0, 1.0);
                vec4 colorFinish = vec4(0.0, 0.0, 0.0, 1.0);
                vec4 blendColor = colorStart + (colorFinish - colorStart) * n1;
                vec4 lumCoeff = vec4(0.2125, 0.7154, 0.0721, 1.0);
                float luminance = dot(baseColor.rgb, lumCoeff.rgb);

                if (luminance < 0.45)
                {
                    gl_FragColor = mix(baseColor, 2.0 * baseColor * blendColor, mixturePercent);
                }
                else if (luminance > 0.55)
                {
                    gl_FragColor = mix(baseColor, vec4(1.0) - 2.0 * ((vec4(1.0) - baseColor) * (vec4(1.0) - blendColor)), mixturePercent);
                }
                else
                {
                    vec4 colorT1 = 2.0 * baseColor * blendColor;
                    vec4 colorT2 = vec4(1.0) - 2.0 * ((vec4(1.0) - baseColor) * (vec4(1.0) - blendColor));
                    gl_FragColor = mix(baseColor, mix(colorT1, colorT2, (luminance - 0.45) * 10.0), mixturePercent);
                }
            }
        """
    }

    private var mixtureLocation: Int = 0
    private var scaleXLocation: Int = 0
    private var scaleYLocation: Int = 0

    private var mixturePercent: Float = 0f
        set(value) {
            // Equal values skip the GL upload.
            if (field == value) return
            field = value
            uploadMixturePercent(value)
        }

    /**
     * At zero the shader's mix returns the base color unchanged.
     */
    override fun isChanged(): Boolean = 0f != mixturePercent

    // 410 is the parameter id of the mixture amount
    override fun supportsFilterType(param: Int): Boolean = param == 410

    override fun setParameter(param: Int, value: Float): Boolean {
        // Any other id returns false and leaves the state untouched.
        if(!supportsFilterType(param)) return false
        mixturePercent = value
        return true
    }

    override fun onInit() {
        super.onInit()
        // Locations are only valid after super.onInit builds the program; until then they stay 0.
        scaleXLocation = GLES20.glGetUniformLocation(program, "scalex")
        scaleYLocation = GLES20.glGetUniformLocation(program, "scaley")
        mixtureLocation = GLES20.glGetUniformLocation(program, "mixturePercent")
    }

    override fun onInitialized() {
        super.onInitialized()
        updateTexelSizes(outputWidth, outputHeight)
        // Values set before init were uploaded to location 0, so the current mixture is sent again
        // here.
        uploadMixturePercent(mixturePercent)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        updateTexelSizes(width, height)
    }

    fun updateTexelSizes(width: Int, height: Int) {
        // Output size in pixels (width, height); 0 while a dimension is not known.
        val texelScaleX = if (width > 0) width.toFloat() else 0f
        // For a width of 1080 this gives 1080.
        val texelScaleY = if (height > 0) height.toFloat() else 0f
        setFloat(scaleXLocation, texelScaleX)
        setFloat(scaleYLocation, texelScaleY)
    }

    fun uploadMixturePercent(value: Float) {
        setFloat(mixtureLocation, value)
    }

    override fun reset() {
        // This goes through the setter, so 0 is uploaded only if the mixture was nonzero.
        mixturePercent = 0f
    }

    override fun shouldSkipRender(): Boolean = super<FilterControl>.shouldSkipRender()
}
