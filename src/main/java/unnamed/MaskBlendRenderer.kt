/*
 * Keeps an offscreen copy of one GL texture and later mixes it with a second texture pixel by
 * pixel, using a mask bitmap's alpha as the weight. renderTexture draws an input texture through a
 * passthrough shader into sourceTexture. blendMaskedTexture then samples that copy, the full
 * texture and the uploaded mask through the blend shader into targetTexture and returns that
 * texture's id. Both offscreen textures take their size from setSize, are created lazily, and are
 * dropped when the size changes or release runs; the shader programs are built once, on first use.
 * Every draw saves the caller's framebuffer binding and viewport and restores them afterwards.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.util.GlTextureInfo
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

internal class MaskBlendRenderer {
    
    /**
     * Holds the copy written by renderTexture; while it is null, blendMaskedTexture returns its
     * input id unchanged.
     */
    private var sourceTexture: GlTextureInfo? = null
    /**
     * Output of blendMaskedTexture, reused across calls, so each blend overwrites the previous
     * result.
     */
    private var targetTexture: GlTextureInfo? = null
    
    private var passthroughProgram = 0
    private var positionLocation = 0
    private var textureCoordLocation = 0
    private var inputTextureLocation = 0
    
    private var blendProgram = 0
    private var blendPositionLocation = 0
    private var blendTextureCoordLocation = 0
    private var baseTextureLocation = 0
    private var fullTextureLocation = 0
    private var maskTextureLocation = 0
    
    /**
     * Guards initPrograms; release clears it so the next render compiles the programs again.
     */
    private var programsInitialized = false
    
    /**
     * Compared by identity only, so a changed pixel buffer in the same Bitmap object is not
     * re-uploaded.
     */
    private var lastBitmap: Bitmap? = null
    /**
     * -1 means no mask texture is allocated.
     */
    private var maskTextureId = -1
    
    /**
     * Zero until setSize runs; every render that checks the size does nothing while either
     * dimension is zero or negative.
     */
    private var width = 0
    private var height = 0
    
    /**
     * Eight floats, meaning four 2D vertices, drawn as one triangle strip.
     */
    private val vertexBuffer = createFloatBuffer(VERTEX_COORDS)
    private val textureBuffer = createFloatBuffer(TEXTURE_COORDS)
    
    /**
     * Shared scratch arrays that each render method fills before drawing and reads back in its
     * finally block.
     */
    private val savedFramebuffer = IntArray(1)
    private val savedViewport = IntArray(4)
    
    /**
     * An unchanged size keeps both textures. A new size frees them so the next render recreates
     * them at that size. Until renderTexture runs again, blendMaskedTexture returns the full
     * texture unchanged.
     */
    fun setSize(width: Int, height: Int) {
        if (this.width == width && this.height == height) {
            return
        }
        this.width = width
        this.height = height
        
        sourceTexture?.release()
        sourceTexture = null
        targetTexture?.release()
        targetTexture = null
    }
    
    // Copies the given texture into the source texture, which later serves as the blend base.
    fun renderTexture(textureId: Int) {
        if (width <= 0 || height <= 0) {
            return
        }
        initPrograms()
        
        // Captured so the finally block can hand the caller back its own render target and
        // viewport.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0)
        
        val texture = getSourceTexture()
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texture.fboId)
            GLES20.glViewport(0, 0, texture.width, texture.height)
            // Clears to transparent black, so stale content from an earlier frame never shows
            // through.
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            
            GLES20.glUseProgram(passthroughProgram)
            enableVertexAttributes(positionLocation, textureCoordLocation)
            
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glUniform1i(inputTextureLocation, 0)
            
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            disableVertexAttributes(positionLocation, textureCoordLocation)
        } finally {
            // Runs in finally, so the caller's binding comes back even if a GL call throws.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0])
            GLES20.glViewport(
                savedViewport[0],
                savedViewport[1],
                savedViewport[2],
                savedViewport[3],
            )
        }
    }
    
    /**
     * General form of the offscreen draw. It does not check the size or build the programs:
     * textureProvider chooses the target, and draw runs while that target's framebuffer and
     * full-size viewport are bound. It returns the provided texture, not an id.
     */
    fun renderIntoTexture(
        textureProvider: () -> GlTextureInfo,
        draw: () -> Unit,
    ): GlTextureInfo {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0)
        
        val texture = textureProvider()
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texture.fboId)
            GLES20.glViewport(0, 0, texture.width, texture.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            draw()
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0])
            GLES20.glViewport(
                savedViewport[0],
                savedViewport[1],
                savedViewport[2],
                savedViewport[3],
            )
        }
        return texture
    }
    
    // Mixes the source texture with the full texture, weighted by the mask bitmap's alpha.
    fun blendMaskedTexture(fullTextureId: Int, maskBitmap: Bitmap): Int {
        // With no copied base yet, the full texture passes through untouched.
        val baseTexture = sourceTexture ?: return fullTextureId
        if (width <= 0 || height <= 0) {
            return fullTextureId
        }
        initPrograms()
        // Uploads or reuses the mask before binding the target, so maskTextureId is valid when it
        // is bound to unit 2.
        uploadMaskBitmap(maskBitmap)
        
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0)
        
        val target = getTargetTexture()
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.fboId)
            GLES20.glViewport(0, 0, target.width, target.height)
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            
            GLES20.glUseProgram(blendProgram)
            enableVertexAttributes(blendPositionLocation, blendTextureCoordLocation)
            
            // Units 0, 1 and 2 feed the base, full and mask samplers respectively; each uniform
            // must match the unit its texture is bound to.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, baseTexture.texId)
            GLES20.glUniform1i(baseTextureLocation, 0)
            
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fullTextureId)
            GLES20.glUniform1i(fullTextureLocation, 1)
            
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId)
            GLES20.glUniform1i(maskTextureLocation, 2)
            
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            disableVertexAttributes(blendPositionLocation, blendTextureCoordLocation)
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0])
            GLES20.glViewport(
                savedViewport[0],
                savedViewport[1],
                savedViewport[2],
                savedViewport[3],
            )
        }
        // This id belongs to the renderer and is freed by a size change or release, so callers
        // must not delete it or keep it past those calls.
        return target.texId
    }
    
    /**
     * Creates the texture on first use at the current width and height.
     */
    private fun getSourceTexture(): GlTextureInfo {
        var texture = sourceTexture
        if (texture == null) {
            texture = GlTextureInfo.create(width, height)
            sourceTexture = texture
        }
        return texture
    }
    
    private fun getTargetTexture(): GlTextureInfo {
        var texture = targetTexture
        if (texture == null) {
            texture = GlTextureInfo.create(width, height)
            targetTexture = texture
        }
        return texture
    }
    
    /**
     * Both programs share VERTEX_SHADER, yet their attribute locations are looked up separately,
     * because each linked program may assign different locations.
     */
    private fun initPrograms() {
        if (programsInitialized) {
            return
        }
        passthroughProgram = OpenGlUtils.loadProgram(VERTEX_SHADER, PASSTHROUGH_FRAGMENT_SHADER)
        positionLocation = GLES20.glGetAttribLocation(passthroughProgram, "position")
        textureCoordLocation = GLES20.glGetAttribLocation(passthroughProgram, "inputTextureCoordinate")
        inputTextureLocation = GLES20.glGetUniformLocation(passthroughProgram, "inputImageTexture")
        
        blendProgram = OpenGlUtils.loadProgram(VERTEX_SHADER, BLEND_FRAGMENT_SHADER)
        blendPositionLocation = GLES20.glGetAttribLocation(blendProgram, "position")
        blendTextureCoordLocation = GLES20.glGetAttribLocation(blendProgram, "inputTextureCoordinate")
        baseTextureLocation = GLES20.glGetUniformLocation(blendProgram, "baseTexture")
        fullTextureLocation = GLES20.glGetUniformLocation(blendProgram, "fullTexture")
        maskTextureLocation = GLES20.glGetUniformLocation(blendProgram, "maskTexture")
        programsInitialized = true
    }
    
    private fun enableVertexAttributes(positionLocation: Int, textureCoordLocation: Int) {
        // glVertexAttribPointer reads from the buffer's current position, so the position is reset
        // before each bind.
        vertexBuffer.position(0)
        GLES20.glEnableVertexAttribArray(positionLocation)
        GLES20.glVertexAttribPointer(
            positionLocation,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            vertexBuffer,
        )
        
        textureBuffer.position(0)
        GLES20.glEnableVertexAttribArray(textureCoordLocation)
        GLES20.glVertexAttribPointer(
            textureCoordLocation,
            2,
            GLES20.GL_FLOAT,
            false,
            0,
            textureBuffer,
        )
    }
    
    /**
     * glBindTexture acts on the active unit only. After a blend that is unit 2, so units 0 and 1
     * keep their bindings.
     */
    private fun disableVertexAttributes(positionLocation: Int, textureCoordLocation: Int) {
        GLES20.glDisableVertexAttribArray(positionLocation)
        GLES20.glDisableVertexAttribArray(textureCoordLocation)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }
    
    /**
     * The same Bitmap object with a live texture skips the upload. Any other object, even one with
     * equal pixels, causes the old texture to be deleted and a new one loaded.
     */
    private fun uploadMaskBitmap(bitmap: Bitmap) {
        if (lastBitmap === bitmap && maskTextureId != -1) {
            return
        }
        if (maskTextureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(maskTextureId), 0)
            maskTextureId = -1
        }
        // Passing -1 makes the library allocate a fresh texture, and false leaves the bitmap
        // unrecycled for its owner.
        maskTextureId = OpenGlUtils.loadTexture(bitmap, -1, false)
        lastBitmap = bitmap
    }
    
    /**
     * Frees both programs, both offscreen textures and the mask texture. It also zeroes the size,
     * so renders do nothing until setSize is called again.
     */
    fun release() {
        if (passthroughProgram != 0) {
            GLES20.glDeleteProgram(passthroughProgram)
            passthroughProgram = 0
        }
        if (blendProgram != 0) {
            GLES20.glDeleteProgram(blendProgram)
            blendProgram = 0
        }
        programsInitialized = false
        sourceTexture?.release()
        sourceTexture = null
        targetTexture?.release()
        targetTexture = null
        if (maskTextureId != -1) {
            GLES20.glDeleteTextures(1, intArrayOf(maskTextureId), 0)
            maskTextureId = -1
        }
        lastBitmap = null
        width = 0
        height = 0
    }
    
    companion object {
        private const val PASSTHROUGH_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}"
            
        /**
         * mix(base, full, a) equals base*(1-a)+full*a. With alpha 0 the base copy shows, with
         * alpha 1 the full texture shows, and with alpha 0.25 each pixel is 75% base and 25% full.
         * The mask uses the same 0..1 coordinates, so it stretches over the target whatever the
         * bitmap's size.
         */
        private const val BLEND_FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D baseTexture;\n" +
            "uniform sampler2D fullTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(baseTexture, textureCoordinate);\n" +
            "    vec4 full = texture2D(fullTexture, textureCoordinate);\n" +
            "    float skin = texture2D(maskTexture, vec2(textureCoordinate.x, textureCoordinate.y)).a;\n" +
            "    gl_FragColor = mix(base, full, skin);\n" +
            "}"
            
        /**
         * Positions are already in clip space, so they pass through without any transform.
         */
        private const val VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}"
            
        /**
         * Corners in the order bottom-left, bottom-right, top-left, top-right, the order a
         * triangle strip needs for two triangles covering the whole viewport.
         */
        private val VERTEX_COORDS = floatArrayOf(
            -1f,
            -1f,
            1f,
            -1f,
            -1f,
            1f,
            1f,
            1f,
        )
        
        /**
         * Gives each vertex the matching corner of the 0..1 texture range, so the source maps onto
         * the target without flipping.
         */
        private val TEXTURE_COORDS = floatArrayOf(
            0f,
            0f,
            1f,
            0f,
            0f,
            1f,
            1f,
            1f,
        )
        
        /**
         * GL reads vertex data from native memory, so the buffer is direct and in native byte
         * order, at 4 bytes per float; eight floats take 32 bytes. The position is reset after put
         * so GL reads from the start.
         */
        private fun createFloatBuffer(values: FloatArray): FloatBuffer {
            val buffer = ByteBuffer
                .allocateDirect(values.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
            buffer.put(values)
            buffer.position(0)
            return buffer
        }
    }
}
