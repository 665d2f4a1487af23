/*
 * Blends a warm tint into the first texture wherever the second texture's alpha marks a mask,
 * using GPUImage's two-input filter. onInit looks up the uniform handles once the program exists.
 * updateParams copies a SkinColorConfig and queues applyUniforms for the next draw, so the values
 * are sent while the GL context is current. setBitmapIfChanged supplies the mask bitmap and skips
 * re-setting it when both the same object and the same key come in again.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class SkinWarmthFilter :
    GPUImageTwoInputFilter(FRAGMENT_SHADER) {

    private var targetColorLocation = 0
    private var intensityLocation = 0
    private var warmthLocation = 0
    private var brightnessLocation = 0
    private var preserveDetailLocation = 0
    private var enabledLocation = 0
    /**
     * A caller-supplied key paired with the current mask bitmap, so the same Bitmap object is set
     * again when the key changes.
     */
    private var bitmapKey = 0L

    override fun onInit() {
        super.onInit()
        targetColorLocation = GLES20.glGetUniformLocation(program, "targetColor")
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
        warmthLocation = GLES20.glGetUniformLocation(program, "warmth")
        brightnessLocation = GLES20.glGetUniformLocation(program, "brightness")
        preserveDetailLocation = GLES20.glGetUniformLocation(program, "preserveDetail")
        enabledLocation = GLES20.glGetUniformLocation(program, "enabled")
    }

    fun setBitmapIfChanged(bitmap: Bitmap, key: Long) {
        if (getBitmap() === bitmap && bitmapKey == key) {
            return
        }
        setBitmap(bitmap)
        bitmapKey = key
    }

    fun updateParams(params: SkinColorConfig) {
        // The copy keeps later edits to the caller's config from altering what the queued draw
        // applies.
        val paramsClone = params.copy()
        runOnDraw { applyUniforms(this, paramsClone) }
    }

    companion object {
        /**
         * The shader multiplies the mask alpha by enabled, eases it with smoothstep(0.04, 0.92)
         * and scales it by intensity. For example, a mask of 0.04 or less leaves the pixel
         * unchanged, while 0.92 or more applies the full intensity. Warmth pushes the target
         * toward red and away from blue.
         */
        const val FRAGMENT_SHADER = """precision mediump float;
varying vec2 textureCoordinate;
varying vec2 textureCoordinate2;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform vec3 targetColor;
uniform float intensity;
uniform float warmth;
uniform float brightness;
uniform float preserveDetail;
uniform float enabled;

float luma(vec3 color) {
  return dot(color, vec3(0.299, 0.587, 0.114));
}

vec3 softLight(vec3 base, vec3 blend) {
  return mix(
    2.0 * base * blend + base * base * (1.0 - 2.0 * blend),
    sqrt(max(base, 0.0)) * (2.0 * blend - 1.0) + 2.0 * base * (1.0 - blend),
    step(0.5, blend)
  );
}

void main() {
  vec4 src = texture2D(inputImageTexture, textureCoordinate);
  float mask = texture2D(inputImageTexture2, textureCoordinate2).a * enabled;
  float skinLuma = luma(src.rgb);
  vec3 warmTarget = clamp(
    targetColor + vec3(0.11 * warmth, 0.035 * warmth, -0.075 * warmth),
    0.0,
    1.0
  );
  vec3 toneMatched = warmTarget * mix(vec3(1.0), vec3(skinLuma * 1.42), preserveDetail);
  vec3 shaded = mix(toneMatched, softLight(src.rgb, warmTarget), 0.34);
  shaded = clamp(shaded + vec3(brightness), 0.0, 1.0);
  float alpha = smoothstep(0.04, 0.92, mask) * intensity;
  gl_FragColor = vec4(mix(src.rgb, shaded, alpha), src.a);
}"""

        fun applyUniforms(filter: SkinWarmthFilter, params: SkinColorConfig) {
            // This makes sure the uniform locations have been looked up before they are written.
            filter.ifNeedInit()
            GLES20.glUniform1f(filter.enabledLocation, if (params.enabled) 1F else 0F)
            // Each value is clamped to the range the shader expects before upload.
            GLES20.glUniform1f(filter.intensityLocation, params.intensity.coerceIn(0F, 1F))
            GLES20.glUniform1f(filter.warmthLocation, params.warmth.coerceIn(-1F, 1F))
            GLES20.glUniform1f(
                filter.brightnessLocation,
                params.brightness.coerceIn(-0.35F, 0.35F)
            )
            GLES20.glUniform1f(
                filter.preserveDetailLocation,
                params.preserveDetail.coerceIn(0F, 1F)
            )
            // Color channels 0–255 become floats from 0 to 1. For example, red 255 gives 1.0 and
            // 128 gives about 0.502.
            GLES20.glUniform3f(
                filter.targetColorLocation,
                Color.red(params.targetColor) / 255F,
                Color.green(params.targetColor) / 255F,
                Color.blue(params.targetColor) / 255F
            )
        }
    }
}
