/*
 * Renders a skin recoloring pass with OpenGL ES 2.0: a full-screen quad samples a source bitmap
 * and a mask, and blends each pixel toward a target colour in proportion to the mask's red
 * channel. onMessage links the shader program and keeps the session used to request redraws.
 * setImages and setParams store new inputs and request a redraw. Each onStart uploads pending
 * bitmaps as textures, clears to black, and draws only when both textures and the program exist.
 * The bitmap fields are guarded by the instance monitor. onStop frees the program and textures and
 * moves the last uploaded bitmaps back into the pending slots, so the next session uploads them
 * again.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

internal class SkinToneRenderer : StreamListener {
    /**
     * Set by onMessage and cleared by onStop; setParams and setImages request a redraw only while
     * it is non-null.
     */
    private var invalidator: RenderSession? = null
    /**
     * Pending inputs waiting for the next uploadTextures, which nulls them once consumed.
     */
    private var sourceBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null
    /**
     * Set when setImages gets a null source or mask; the next upload then deletes both textures
     * instead of uploading.
     */
    private var clearPending = false
    /**
     * Bitmaps currently held in the textures, compared by identity so an unchanged bitmap is not
     * uploaded again.
     */
    private var lastSourceBitmap: Bitmap? = null
    private var lastMaskBitmap: Bitmap? = null
    /**
     * GL texture names, where 0 means no texture and blocks drawing.
     */
    private var sourceTexture = 0
    private var maskTexture = 0
    private var viewWidth = 0
    private var viewHeight = 0
    private var program = 0
    private var uniforms: ShaderUniforms? = null
    /**
     * Four interleaved vertices of x, y, u, v covering clip space from -1 to 1 as a triangle
     * strip; v is 1 at y = -1 and 0 at y = 1, so the texture row at v = 0 is drawn at the top.
     */
    private val vertexBuffer = toFloatBuffer(
        floatArrayOf(
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f,
        )
    )
    /**
     * Replaced as a whole by setParams.
     */
    private var params = SkinColorConfig()

    /**
     * Uploads first so the textures reflect the latest setImages. The viewport is reapplied from
     * the stored size on every frame, and the clear leaves opaque black whenever drawing is
     * skipped below.
     */
    override fun onStart() {
        uploadTextures()
        GLES20.glViewport(0, 0, viewWidth, viewHeight)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        if (sourceTexture == 0 || maskTexture == 0 || program == 0) return
        drawWithShader()
    }

    private fun drawWithShader() {
        val currentUniforms = uniforms ?: return
        // All uniforms below read this one snapshot.
        val currentParams = params.copy()
        GLES20.glUseProgram(program)
        // The Buffer overload reads from the buffer's current position: position 0 starts at x,
        // and the stride of 4 floats (16 bytes) steps to the next vertex.
        vertexBuffer.position(0)
        GLES20.glEnableVertexAttribArray(currentUniforms.positionAttrib)
        GLES20.glVertexAttribPointer(
            currentUniforms.positionAttrib,
            2,
            GLES20.GL_FLOAT,
            false,
            ATTRIBUTE_COMPONENTS * Float.SIZE_BYTES,
            vertexBuffer,
        )
        // Position 2 skips x and y, so the same buffer feeds u and v with the same stride.
        vertexBuffer.position(2)
        GLES20.glEnableVertexAttribArray(currentUniforms.texCoordAttrib)
        GLES20.glVertexAttribPointer(
            currentUniforms.texCoordAttrib,
            2,
            GLES20.GL_FLOAT,
            false,
            ATTRIBUTE_COMPONENTS * Float.SIZE_BYTES,
            vertexBuffer,
        )

        // The source goes to texture unit 0 and the mask to unit 1; the sampler uniforms take the
        // unit numbers, not the texture names.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture)
        GLES20.glUniform1i(currentUniforms.sourceTextureLoc, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
        GLES20.glUniform1i(currentUniforms.maskTextureLoc, 1)

        // The shader multiplies the mask by this flag, so 0 makes alpha 0 and the output equals
        // the source pixel.
        GLES20.glUniform1f(currentUniforms.enabledLoc, if (currentParams.enabled) 1f else 0f)
        // Ranges passed to the shader: intensity and preserveDetail in 0..1, warmth in -1..1, and
        // the brightness offset in -0.35..0.35.
        GLES20.glUniform1f(currentUniforms.intensityLoc, currentParams.intensity.clamp01())
        GLES20.glUniform1f(currentUniforms.warmthLoc, currentParams.warmth.coerceIn(-1f, 1f))
        GLES20.glUniform1f(currentUniforms.brightnessLoc, currentParams.brightness.coerceIn(-0.35f, 0.35f))
        GLES20.glUniform1f(currentUniforms.preserveDetailLoc, currentParams.preserveDetail.clamp01())
        // targetColor is a packed ARGB int; each channel becomes 0..1 (for example, red 204 gives
        // 0.8), and its alpha is not used.
        GLES20.glUniform3f(
            currentUniforms.targetColorLoc,
            Color.red(currentParams.targetColor) / 255f,
            Color.green(currentParams.targetColor) / 255f,
            Color.blue(currentParams.targetColor) / 255f,
        )
        // Four strip vertices form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(currentUniforms.positionAttrib)
        GLES20.glDisableVertexAttribArray(currentUniforms.texCoordAttrib)
    }

    /**
     * The size is stored so onStart can reapply the viewport on each frame.
     */
    override fun onResize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onMessage(session: RenderSession) {
        invalidator = session
        // A failed compile or link yields program 0, and onStart then clears without drawing.
        program = linkProgram(vertexShaderSource, fragmentShaderSource)
        uniforms = ShaderUniforms(program)
    }

    override fun onStop() {
        // Names are reset to 0 so onStart draws nothing until a new program and new textures
        // exist.
        deleteProgram(program)
        program = 0
        uniforms = null
        TextureCache.delete(sourceTexture)
        TextureCache.delete(maskTexture)
        sourceTexture = 0
        maskTexture = 0
        // Bitmaps still held in the textures move back to the pending slots unless setImages has
        // already set newer ones, so the next session re-uploads them. The lock is the same
        // monitor used by setImages and uploadTextures.
        synchronized(this) {
            if (sourceBitmap == null) sourceBitmap = lastSourceBitmap
            if (maskBitmap == null) maskBitmap = lastMaskBitmap
            lastSourceBitmap = null
            lastMaskBitmap = null
        }
        invalidator = null
    }

    /**
     * Not synchronized: it swaps the params reference, and the copy keeps the renderer's value
     * separate from the caller's instance.
     */
    fun setParams(newParams: SkinColorConfig) {
        params = newParams.copy()
        invalidator?.invalidate()
    }

    @Synchronized
    fun setImages(
        source: Bitmap?,
        mask: SkinColorMask?,
    ) {
        // Either input being null schedules a full clear; for example, setImages(bitmap, null)
        // makes the next onStart delete both textures and draw only black.
        clearPending = source == null || mask == null
        sourceBitmap = source
        maskBitmap = mask?.bitmap
        invalidator?.invalidate()
    }

    @Synchronized
    private fun uploadTextures() {
        // A clear request wins over any stored bitmaps and also forgets the last ones, so onStop
        // has nothing to restore.
        if (clearPending) {
            TextureCache.delete(sourceTexture)
            TextureCache.delete(maskTexture)
            sourceTexture = 0
            maskTexture = 0
            lastSourceBitmap = null
            lastMaskBitmap = null
            clearPending = false
            sourceBitmap = null
            maskBitmap = null
            return
        }

        val nextSource = sourceBitmap
        val nextMask = maskBitmap
        // With only one of the pair pending, nothing is uploaded and that bitmap stays pending for
        // a later frame.
        if (nextSource == null || nextMask == null) return

        // Identity check: the same Bitmap object is not re-uploaded, even if its pixels changed.
        if (nextSource !== lastSourceBitmap) {
            TextureCache.delete(sourceTexture)
            sourceTexture = TextureCache.upload(nextSource)
            lastSourceBitmap = nextSource
        }
        if (nextMask !== lastMaskBitmap) {
            TextureCache.delete(maskTexture)
            maskTexture = TextureCache.upload(nextMask)
            lastMaskBitmap = nextMask
        }
        // The pending slots are emptied so later frames skip uploading until setImages is called
        // again.
        sourceBitmap = null
        maskBitmap = null
    }

    /**
     * Looks up attribute and uniform locations once per linked program; GL reports -1 for a name
     * the program does not have.
     */
    private class ShaderUniforms(program: Int) {
        val positionAttrib = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoordAttrib = GLES20.glGetAttribLocation(program, "aTexCoord")
        val sourceTextureLoc = GLES20.glGetUniformLocation(program, "uSourceTexture")
        val maskTextureLoc = GLES20.glGetUniformLocation(program, "uMaskTexture")
        val targetColorLoc = GLES20.glGetUniformLocation(program, "uTargetColor")
        val intensityLoc = GLES20.glGetUniformLocation(program, "uIntensity")
        val warmthLoc = GLES20.glGetUniformLocation(program, "uWarmth")
        val brightnessLoc = GLES20.glGetUniformLocation(program, "uBrightness")
        val preserveDetailLoc = GLES20.glGetUniformLocation(program, "uPreserveDetail")
        val enabledLoc = GLES20.glGetUniformLocation(program, "uEnabled")
    }

    companion object {
        /**
         * Floats per vertex in vertexBuffer: two for position and two for texture coordinates.
         */
        private const val ATTRIBUTE_COMPONENTS = 4
        private const val VERTEX_COUNT = 16

        private fun Float.clamp01() = coerceIn(0f, 1f)

        /**
         * Passes clip-space positions through unchanged and hands the texture coordinates to the
         * fragment stage.
         */
        private const val vertexShaderSource = """attribute vec2 aPosition;
attribute vec2 aTexCoord;
varying vec2 vTexCoord;
void main() {
  gl_Position = vec4(aPosition, 0.0, 1.0);
  vTexCoord = aTexCoord;
}"""

        /**
         * Per pixel, mask is the mask's red channel times uEnabled. Warmth shifts the target
         * colour (warmth 1 adds 0.11 red and 0.035 green, subtracts 0.075 blue, then clamps).
         * preserveDetail moves the target from a flat colour toward the colour times 1.42 times
         * the source luma. Then 34 percent of a soft-light blend of source and target is mixed in,
         * brightness is added, and the result replaces the source by smoothstep(0.04, 0.92, mask)
         * times intensity. Mask values below 0.04 leave the pixel unchanged, values above 0.92
         * apply the full intensity, and source alpha is kept.
         */
        private const val fragmentShaderSource = """precision mediump float;
uniform sampler2D uSourceTexture;
uniform sampler2D uMaskTexture;
uniform vec3 uTargetColor;
uniform float uIntensity;
uniform float uWarmth;
uniform float uBrightness;
uniform float uPreserveDetail;
uniform float uEnabled;
varying vec2 vTexCoord;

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
  vec4 src = texture2D(uSourceTexture, vTexCoord);
  float mask = texture2D(uMaskTexture, vTexCoord).r * uEnabled;
  float skinLuma = luma(src.rgb);
  vec3 warmTarget = clamp(
    uTargetColor + vec3(0.11 * uWarmth, 0.035 * uWarmth, -0.075 * uWarmth),
    0.0,
    1.0
  );
  vec3 toneMatched = warmTarget * mix(vec3(1.0), vec3(skinLuma * 1.42), uPreserveDetail);
  vec3 shaded = mix(toneMatched, softLight(src.rgb, warmTarget), 0.34);
  shaded = clamp(shaded + vec3(uBrightness), 0.0, 1.0);
  float alpha = smoothstep(0.04, 0.92, mask) * uIntensity;
  gl_FragColor = vec4(mix(src.rgb, shaded, alpha), src.a);
}"""

        /**
         * GL reads vertex data from a direct buffer in native byte order; the position is reset to
         * 0 after put so reads start at the first float.
         */
        private fun toFloatBuffer(values: FloatArray): FloatBuffer {
            return ByteBuffer.allocateDirect(values.size * Float.SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .apply {
                    put(values)
                    position(0)
                }
        }

        /**
         * Returns the shader name on success; on failure it reports the info log, deletes the
         * shader and returns 0.
         */
        private fun compileShader(
            type: Int,
            source: String,
        ): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] != 0) return shader
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            ErrorReporter.reportError("Could not compile skin coloring shader: ", log)
            return 0
        }

        /**
         * The shaders are deleted right after linking; GL only marks attached shaders for
         * deletion, so they live until the program is deleted. Returns 0 after reporting the log
         * when linking fails.
         */
        private fun linkProgram(
            vertexSource: String,
            fragmentSource: String,
        ): Int {
            val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource)
            val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
            val program = GLES20.glCreateProgram()
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            val status = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
            if (status[0] != 0) {
                return program
            }
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            ErrorReporter.reportError("Could not link skin coloring shader program: ", log)
            return 0
        }

        /**
         * Skips 0, so onStop deletes nothing when no program was linked.
         */
        private fun deleteProgram(program: Int) {
            if (program != 0) GLES20.glDeleteProgram(program)
        }
    }
}
