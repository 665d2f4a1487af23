/*
 * Blends two renderings of one image using a per-pixel weight, taken either from a mask bitmap's
 * alpha or from a circular or rotated rectangular gradient. onDraw first runs queued GL tasks such
 * as mask uploads. It then either lets primaryPass draw straight to the target, or renders
 * primaryPass and then secondaryPass into pooled framebuffer textures and draws the blend shader
 * over both results. Uniform values live in one FilterUniforms object, whose changes are flushed
 * under its own lock on each draw. GL calls must run on the thread that owns the context, so
 * setMask only records the bitmap and queues the texture upload for the next onDraw.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log
import androidx.annotation.OptIn
import androidx.annotation.WorkerThread
import androidx.compose.ui.graphics.Color
import androidx.core.util.Pools
import androidx.media3.common.GlTextureInfo
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.UnstableApi
import java.nio.FloatBuffer
import java.util.LinkedList
import java.util.UUID
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 自定义Filter，将两个纹理根据mask图片混合
 *
 * 支持两种渲染路径：
 * 1. 单次渲染：  当参数未修改或mask不生效时，直接渲染
 * 2. 双次渲染：  当参数被修改且mask生效时，使用FBO进行中间渲染
 *
 * 根据构造参数选择混合方式：
 * - 预乘 Alpha
 * - 直通 Alpha
 */
@OptIn(UnstableApi::class)
class MaskBlendFilter(
    /** 是否使用预乘 alpha 渲染 */
    usePremultipliedAlpha: Boolean = false
) : GPUImageFilter(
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
    if (usePremultipliedAlpha) PREMULTIPLIED_FRAGMENT_SHADER else NORMAL_FRAGMENT_SHADER
) {

    /**
     * Uniform locations stay -1 until onInit looks them up in the linked program.
     */
    private var inputTexture2Location = -1
    private var maskTextureLocation = -1 // 用于纹理模式的mask纹理
    private var maskModeLocation = -1 // mask模式位置
    private var imageSizeLocation = -1
    private var shapePositionLocation = -1
    private var gradientAlphaLocation = -1
    private var shapeRotationLocation = -1 // 形状旋转角度位置
    private var flipYLocation = -1 // Y轴翻转位置

    /**
     * Shared between threads: writers go through runLocked, and runPendingOnDrawTasks flushes it
     * while holding the same monitor.
     */
    private val uniforms = FilterUniforms()

    /**
     * The same pool instance is handed to both passes and to acquireTexture, so framebuffer
     * textures are reused across passes and frames; it keeps at most 4 released entries.
     */
    private val texturePool: Pools.Pool<GlTextureInfo> = Pools.SimplePool(4)

    /**
     * primaryPass renders the base image, and secondaryPass re-renders primaryPass's output with
     * its own adjustments; the shader blends the second result over the first.
     */
    private val primaryPass = AdjustFilterGroup(texturePool)
    private val secondaryPass = AdjustFilterGroup(texturePool)

    /**
     * -1 means no mask texture, and isSinglePass relies on that value in texture mode.
     */
    private var maskTextureId: Int = -1
    /**
     * Set only on the two-pass path, and bound to texture unit 5 by onDrawArraysPre during the
     * final draw.
     */
    private var resultTextureId: Int = -1
    /**
     * Guarded by its own monitor, because queueTask may be called from any thread while
     * runPendingTasks drains it on the GL thread.
     */
    private val pendingTasks = LinkedList<Runnable>()
    /**
     * Framebuffer to draw into; null means the default framebuffer 0, and only drawToBitmap sets
     * it.
     */
    private var currentOutput: GlTextureInfo? = null

    private var maskBitmap: Bitmap? = null
    private var maskKey: String? = null
    /**
     * Color.Unspecified means no background clear and no alpha blending in the final two-pass
     * draw.
     */
    private var backgroundColor: Color = Color.Unspecified

    /**
     * Queued tasks run before the isInitialized check, so a mask upload queued before init still
     * runs on the first draw call.
     */
    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        runPendingTasks()
        if (!isInitialized) return

        val output = currentOutput

        // Single pass: primaryPass writes directly to the target, and the blend shader is not
        // used.
        if (isSinglePass()) {
            syncOutputSize(primaryPass)
            primaryPass.setOutputTexture(output)
            primaryPass.onDraw(textureId, cubeBuffer, textureBuffer)
            return
        }

        var primaryOutputTexture: GlTextureInfo? = null
        var secondaryOutputTexture: GlTextureInfo? = null
        try {
            try {
                // Only logs errors left by earlier GL work; it never throws, so it cannot trigger
                // the fallback below.
                checkGlError()

                primaryOutputTexture = acquireTexture()
                syncOutputSize(primaryPass)
                primaryPass.setOutputTexture(primaryOutputTexture)
                primaryPass.onDraw(textureId, cubeBuffer, textureBuffer)
                // Kept because this texture is both the input of secondaryPass and the base layer
                // of the final blend.
                val primaryResultTextureId = primaryOutputTexture.texId

                secondaryOutputTexture = acquireTexture()
                syncOutputSize(secondaryPass)
                secondaryPass.setOutputTexture(secondaryOutputTexture)
                secondaryPass.onDraw(primaryResultTextureId, cubeBuffer, textureBuffer)
                // Stored in a field because onDrawArraysPre, called from inside super.onDraw
                // below, binds it as inputImageTexture2.
                this.resultTextureId = secondaryOutputTexture.texId

                // An offscreen target is cleared before drawing, while the default framebuffer is
                // only bound.
                if (output != null) {
                    GlUtil.focusFramebufferUsingCurrentContext(output.fboId, outputWidth, outputHeight)
                    GlUtil.clearFocusedBuffers()
                } else {
                    GlUtil.focusFramebufferUsingCurrentContext(0, outputWidth, outputHeight)
                }

                // With a background color, the target is filled with it and the blend output is
                // composited over it with source-alpha blending.
                if (backgroundColor != Color.Unspecified) {
                    GLES20.glClearColor(
                        backgroundColor.red, backgroundColor.green,
                        backgroundColor.blue, backgroundColor.alpha
                    )
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                    GLES20.glEnable(GLES20.GL_BLEND)
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                }

                // Draws the blend shader with primaryPass's result as inputImageTexture; the
                // GPUImage base class applies pending draw tasks, and with them the uniform flush,
                // before onDrawArraysPre binds the second texture and the mask.
                super.onDraw(primaryResultTextureId, cubeBuffer, textureBuffer)

                if (backgroundColor != Color.Unspecified) {
                    GLES20.glDisable(GLES20.GL_BLEND)
                }

                // Both textures are returned only after the final draw has sampled them.
                recycleTexture(secondaryOutputTexture)
                recycleTexture(primaryOutputTexture)
                checkGlError()
            } catch (e: Exception) {
                secondaryOutputTexture?.let { recycleTexture(it) }
                primaryOutputTexture?.let { recycleTexture(it) }
                if (output != null) {
                    LogUtils2.e2(
                        "AdjustFilterCompat",
                        "Error during onDraw, using result texture: ${e.message}", e
                    )
                    GlUtil.focusFramebufferUsingCurrentContext(output.fboId, outputWidth, outputHeight)
                    GlUtil.clearFocusedBuffers()
                } else {
                    LogUtils2.e2(
                        "AdjustFilterCompat",
                        "Error during onDraw, no result texture available: ${e.message}", e
                    )
                    GlUtil.focusFramebufferUsingCurrentContext(0, outputWidth, outputHeight)
                }
                LogUtils2.e2(
                    "AdjustFilterCompat",
                    "Error during onDraw: ${e.message}", e
                )
                syncOutputSize(primaryPass)
                primaryPass.setOutputTexture(output)
                primaryPass.onDraw(textureId, cubeBuffer, textureBuffer)
            }
        } finally {
            // Passes drop their output reference so they never keep writing into a texture that
            // has gone back to the pool.
            primaryPass.setOutputTexture(null)
            secondaryPass.setOutputTexture(null)
        }
    }

    /**
     * Initializes the pass if needed and resizes it only when its size differs from this filter's,
     * avoiding a resize on every frame.
     */
    fun syncOutputSize(pass: AdjustFilterGroup) {
        pass.ifNeedInit()
        if (pass.outputWidth != outputWidth || pass.outputHeight != outputHeight) {
            pass.onOutputSizeChanged(outputWidth, outputHeight)
        }
    }

    /**
     * Runs every queued task on the calling thread under the queue lock; a task that calls
     * queueTask adds to the same queue and is run in this loop too.
     */
    fun runPendingTasks() {
        synchronized(pendingTasks) {
            while (pendingTasks.isNotEmpty()) {
                pendingTasks.poll()?.run()
            }
        }
    }

    /**
     * Reuses a pooled texture only when its size matches the current output; for example, a pooled
     * 720x1280 texture is destroyed when the output is 1080x1920, and a new texture and FBO are
     * created.
     */
    @WorkerThread
    @Throws(GlUtil.GlException::class)
    fun acquireTexture(): GlTextureInfo {
        val existing = texturePool.acquire()
        if (existing != null) {
            if (existing.width == outputWidth && existing.height == outputHeight) {
                return existing
            }
            destroyTexture(existing)
        }
        val tex = GlUtil.createTexture(outputWidth, outputHeight, false)
        val fbo = GlUtil.createFboForTexture(tex)
        return GlTextureInfo(tex, fbo, -1, outputWidth, outputHeight)
    }

    @WorkerThread
    private fun recycleTexture(texture: GlTextureInfo) {
        if (!texturePool.release(texture)) {
            Log.w("AdjustFilterCompat", "无法将GlTextureInfo释放到池中，池可能已满,这不应该发生，请检查代码逻辑")
            destroyTexture(texture)
        }
    }

    /**
     * Errors from release are swallowed so that cleanup paths keep going.
     */
    private fun destroyTexture(texture: GlTextureInfo) {
        try {
            texture.release()
        } catch (e: Exception) {}
    }

    /**
     * Renders one frame into a temporary texture and reads it back: currentOutput makes onDraw
     * target that texture's FBO. The finally block destroys it, clears currentOutput and re-binds
     * framebuffer 0 even if reading fails.
     */
    @Throws(GlUtil.GlException::class)
    fun drawToBitmap(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?
    ): Bitmap {
        val textureInfo = acquireTexture()
        currentOutput = textureInfo
        return try {
            onDraw(textureId, cubeBuffer, textureBuffer)
            GlUtil.focusFramebufferUsingCurrentContext(textureInfo.fboId, textureInfo.width, textureInfo.height)
            PixelReader.readPixels(0, 0, outputWidth, outputHeight)
        } finally {
            destroyTexture(textureInfo)
            currentOutput = null
            GlUtil.focusFramebufferUsingCurrentContext(0, outputWidth, outputHeight)
        }
    }

    /**
     * The base class deletes the shader program; the mask texture, both passes and every pooled
     * texture are freed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (maskTextureId != -1) {
            val textures = intArrayOf(maskTextureId)
            GLES20.glDeleteTextures(1, textures, 0)
            maskTextureId = -1
        }
        primaryPass.destroy()
        secondaryPass.destroy()
        drainPool(texturePool)
    }

    /**
     * Acquires until the pool is empty, destroying each texture it gets.
     */
    private fun drainPool(pool: Pools.Pool<GlTextureInfo>) {
        var cached = pool.acquire()
        while (cached != null) {
            destroyTexture(cached)
            cached = pool.acquire()
        }
    }

    /**
     * Lazily gives the current mask a random UUID key and stores the bitmap in the cache on the IO
     * dispatcher before recording the key. It returns null when there is no usable bitmap, and
     * returns the existing key without caching again once one is set.
     */
    suspend fun ensureMaskKey(cache: BitmapCache): String? {
        if (maskKey == null) {
            val bitmap = maskBitmap
            if (bitmap != null && !bitmap.isRecycled) {
                val newKey = UUID.randomUUID().toString()
                withContext(Dispatchers.IO) {
                    cache.put(newKey, bitmap)
                }
                maskKey = newKey
            }
        }
        return maskKey
    }

    /**
     * 综合判断是否可以使用优化的单次渲染
     */
    fun isSinglePass(): Boolean {
        // 没有参数修改 -> 无需中间渲染
        if (!secondaryPass.hasChanges()) {
            // With no secondary changes, both passes would yield the same image, so blending adds
            // nothing.
            return true
        }

        // 根据模式判断是否真正生效
        return if (uniforms.maskMode == 0) {
            // 纹理模式：没有mask纹理时将被无效化，直接使用单次渲染
            maskTextureId == -1
        } else {
            // 几何模式：退化时将被无效化，直接使用单次渲染
            uniforms.isDegenerate()
        }
    }

    /**
     * Re-queues the upload of any remembered bitmap, because a fresh initialization has no mask
     * texture yet; all uniforms are then marked dirty so the next flush sends every value to the
     * new program.
     */
    override fun onInitialized() {
        super.onInitialized()
        val pendingMask = maskBitmap
        if (pendingMask != null && !pendingMask.isRecycled) {
            setMask(pendingMask, key = getMaskKey())
        }
        //默认情况下所有参数都是无效的，标记为脏，再应用
        uniforms.markAllDirty()
    }

    /**
     * Null whenever no bitmap is set, because setMask clears the key in that case.
     */
    fun getMaskKey(): String? = maskKey

    override fun onInit() {
        super.onInit()

        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2")
        maskTextureLocation = GLES20.glGetUniformLocation(program, "maskImageTexture")
        maskModeLocation = GLES20.glGetUniformLocation(program, "maskMode")
        imageSizeLocation = GLES20.glGetUniformLocation(program, "imageSize")
        shapePositionLocation = GLES20.glGetUniformLocation(program, "shapePosition")
        gradientAlphaLocation = GLES20.glGetUniformLocation(program, "gradientAlpha")
        shapeRotationLocation = GLES20.glGetUniformLocation(program, "shapeRotation")
        flipYLocation = GLES20.glGetUniformLocation(program, "flipY")

        // 注册各参数对应的 uniform 应用函数
        bindUniforms()
    }

    /**
     * Each key is a distinct power of two (1 to 32), one per uniform; each applier writes its
     * value to the location looked up in onInit.
     */
    fun bindUniforms() {
        uniforms.registerApplier(1) { applyMaskMode(it) }
        uniforms.registerApplier(2) { applyImageSize(it) }
        uniforms.registerApplier(4) { applyShapePosition(it) }
        uniforms.registerApplier(8) { applyGradientAlpha(it) }
        uniforms.registerApplier(16) { applyShapeRotation(it) }
        uniforms.registerApplier(32) { applyFlipY(it) }
    }

    /**
     * 在自定义滤镜中指定纹理单元映射：第二输入纹理使用纹理单元5，mask纹理使用纹理单元6
     */
    override fun onDrawArraysPre() {
        // Unit 0 is left to the base class for inputImageTexture; units 5 and 6 are fixed here and
        // must match the sampler values set below.
        super.onDrawArraysPre()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resultTextureId)
        GLES20.glUniform1i(inputTexture2Location, 5)

        // 绑定mask纹理到纹理单元6
        GLES20.glActiveTexture(GLES20.GL_TEXTURE6)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId)
        GLES20.glUniform1i(maskTextureLocation, 6)
    }

    private fun applyMaskMode(values: FilterUniforms) {
        GLES20.glUniform1i(this.maskModeLocation, values.maskMode)
    }

    private fun applyImageSize(values: FilterUniforms) {
        // Sends one vec2 read from the start of the imageSize array.
        GLES20.glUniform2fv(this.imageSizeLocation, 1, values.imageSize, 0)
    }

    private fun applyShapePosition(values: FilterUniforms) {
        // Sends one vec4: the circle's center and radius, or the rectangle's left, top, right and
        // bottom, depending on maskMode.
        GLES20.glUniform4fv(this.shapePositionLocation, 1, values.shapePosition, 0)
    }

    private fun applyGradientAlpha(values: FilterUniforms) {
        // x is the weight at the circle center or rectangle top, and y is the weight at the circle
        // edge or rectangle bottom.
        GLES20.glUniform2f(this.gradientAlphaLocation, values.startAlpha, values.endAlpha)
    }

    private fun applyShapeRotation(values: FilterUniforms) {
        GLES20.glUniform1f(this.shapeRotationLocation, values.shapeRotation)
    }

    private fun applyFlipY(values: FilterUniforms) {
        // flipY 参数为 Boolean 类型，需要转换为 Int (1/0) 传递给着色器
        GLES20.glUniform1i(this.flipYLocation, if (values.flipY) 1 else 0)
    }

    /**
     * Returns the values as reported by the FilterUniforms object.
     */
    fun getUniformValues(): UniformValues = uniforms.currentValues()

    /**
     * Both passes receive the same clear color as the final two-pass draw.
     */
    fun setBackgroundColor(color: Color) {
        backgroundColor = color
        primaryPass.setClearColor(color)
        secondaryPass.setClearColor(color)
    }

    fun getMaskBitmap(): Bitmap? = maskBitmap

    /**
     * Texture mode checks the bitmap, not the texture: the bitmap is set at once, but
     * maskTextureId changes only after the queued upload runs. So this can report active while
     * isSinglePass still sees -1.
     */
    fun isMaskActive(): Boolean {
        return if (uniforms.maskMode == 0) {
            maskBitmap != null
        } else {
            !uniforms.isDegenerate()
        }
    }

    /**
     * Frees the texture and FBO directly instead of returning them to the pool.
     */
    fun releaseTexture(info: GlTextureInfo) {
        destroyTexture(info)
    }

    fun queueTask(task: Runnable) {
        synchronized(pendingTasks) {
            pendingTasks.add(task)
        }
    }

    /**
     * Locks the same object that runPendingOnDrawTasks locks, so changes made in block are never
     * half-flushed.
     */
    inline fun runLocked(block: (RenderSurface) -> Unit) {
        synchronized(getUniforms()) {
            block(getUniforms())
        }
    }

    /**
     * Uniform changes are flushed after the base class tasks, and only while the program is in use
     * during onDraw.
     */
    override fun runPendingOnDrawTasks() {
        super.runPendingOnDrawTasks()
        synchronized(uniforms) { uniforms.flushChanges() }
    }

    fun getPrimaryPass(): AdjustFilterGroup = primaryPass

    fun getSecondaryPass(): AdjustFilterGroup = secondaryPass

    fun getUniforms(): RenderSurface = uniforms

    /**
     * Records the bitmap at once, but the GL texture changes only when the queued uploadMask runs
     * at the start of a later onDraw.
     */
    fun setMask(bitmap: Bitmap?, key: String?) {
        maskBitmap = bitmap
        maskKey = if (bitmap != null) key else null
        // The offset is read before locking and set back unchanged; the count is set to 10 just
        // for this log call. The previous values are restored only if no other thread has changed
        // the config meanwhile.
        val offset = LogUtils2.config.methodOffset
        if (LogUtils2.config.isEnabled) {
            // 临时调整日志配置，输出后在未被其他线程修改时恢复
            val previousOffset: Int
            val previousCount: Int
            synchronized(LogUtils2.config) {
                previousOffset = LogUtils2.config.methodOffset
                previousCount = LogUtils2.config.methodCount
            }
            LogUtils2.config.methodOffset = offset
            LogUtils2.config.methodCount = 10
            try {
                LogUtils2.d(
                    "AdjustFilterCompat",
                    "setMask: bitmap=${bitmap?.width}x${bitmap?.height}, recycled=${bitmap?.isRecycled},key=$key"
                )
            } finally {
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.methodOffset == offset && LogUtils2.config.methodCount == 10) {
                        LogUtils2.config.methodOffset = previousOffset
                        LogUtils2.config.methodCount = previousCount
                    }
                }
            }
        }
        // 加入待执行队列，由 onDraw 线程统一处理
        queueTask { uploadMask(bitmap) }
    }

    /** 在 GL 线程上执行 mask 纹理上传/更新 */
    private fun uploadMask(bitmap: Bitmap?) {
        // 先删除旧纹理
        if (maskTextureId != -1) {
            // The old texture is deleted even when the new bitmap is unusable, so maskTextureId
            // never points at a deleted texture.
            val textures = intArrayOf(maskTextureId)
            GLES20.glDeleteTextures(1, textures, 0)
        }
        // 创建新纹理
        maskTextureId = if (bitmap != null) {
            // A recycled bitmap leaves the mask empty, and a non-ARGB_8888 bitmap is uploaded from
            // a mutable ARGB_8888 copy.
            val safeBitmap = when {
                bitmap.isRecycled -> {
                    LogUtils2.e("AdjustFilterCompat", "setMask: bitmap is recycled, using NO_TEXTURE")
                    null
                }
                bitmap.config != Bitmap.Config.ARGB_8888 -> {
                    val copied = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    LogUtils2.w("AdjustFilterCompat", "setMask: bitmap config is not ARGB_8888, copying to ARGB_8888")
                    copied
                }
                else -> bitmap
            }

            if (safeBitmap != null) {
                // Upload happens on unit 5; onDrawArraysPre re-binds the texture to unit 6 before
                // drawing.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5) // 使用纹理单元5
                // Passing NO_TEXTURE makes loadTexture create a new texture, and recycle=false
                // leaves the bitmap usable, for example for ensureMaskKey.
                OpenGlUtils.loadTexture(safeBitmap, OpenGlUtils.NO_TEXTURE, false)
            } else {
                // NO_TEXTURE is -1 in GPUImage, so a missing mask makes isSinglePass choose one
                // pass in texture mode.
                OpenGlUtils.NO_TEXTURE
            }
        } else OpenGlUtils.NO_TEXTURE

        // The config values are captured before the enabled check, and the logging block uses the
        // same restore-if-unchanged pattern as setMask.
        val offset = LogUtils2.config.methodOffset
        val count = LogUtils2.config.methodCount
        if (!LogUtils2.config.isEnabled) return
        // 临时调整日志配置，输出后在未被其他线程修改时恢复
        val previousOffset: Int
        val previousCount: Int
        synchronized(LogUtils2.config) {
            previousOffset = LogUtils2.config.methodOffset
            previousCount = LogUtils2.config.methodCount
        }
        LogUtils2.config.methodOffset = offset
        LogUtils2.config.methodCount = count
        try {
            LogUtils2.d("AdjustFilterCompat", "setMask: maskTextureId=$maskTextureId, bitmap=${bitmap?.width}x${bitmap?.height}, recycled=${bitmap?.isRecycled}")
        } finally {
            synchronized(LogUtils2.config) {
                if (LogUtils2.config.methodOffset == offset && LogUtils2.config.methodCount == count) {
                    LogUtils2.config.methodOffset = previousOffset
                    LogUtils2.config.methodCount = previousCount
                }
            }
        }
    }

    /**
     * Shader math: circle mode weights by distance over radius; radius 100, distance 50, weights 1
     * then 0 give 0.5. Rectangle mode rotates each pixel by minus shapeRotation about the center,
     * tests the unrotated bounds, and weights from top to bottom; top 100, bottom 300, y 150 gives
     * 0.25 of the way. Outside the shape the weight is 0. In the normal blend, weight 0.5 with
     * both alphas 1 gives alpha 1 and an even RGB mix. flipY flips only the first texture's
     * sample.
     */
    companion object {
        /** 混合函数占位符 - 根据 alpha 类型替换为对应的混合代码 */
        const val MIX_FUNCTION_PLACEHOLDER = "MIX_FUNCTION"

        /**
         * 基础片段着色器模板
         * 包含纹理采样和 fraction 计算逻辑，混合函数通过占位符替换
         */
        const val BASE_FRAGMENT_TEMPLATE = """
    varying highp vec2 textureCoordinate;
    uniform sampler2D inputImageTexture;
    uniform sampler2D inputImageTexture2;
    uniform sampler2D maskImageTexture;
    
    // mask模式控制参数
    uniform int maskMode; // 0: 纹理模式, 1: 圆形渐变模式, 2: 矩形渐变模式
    
    // 图片尺寸
    uniform highp vec2 imageSize; // 图片实际宽高 (width, height)
    
    // 形状位置参数 (像素坐标)
    // 圆形模式: (centerX, centerY, radius, unused)
    // 矩形模式: (left, top, right, bottom)
    uniform highp vec4 shapePosition;
    uniform highp vec2 gradientAlpha; // x: 起始alpha值 (圆心/矩形顶部), y: 结束alpha值 (圆边缘/矩形底部)
    uniform highp float shapeRotation; // 形状旋转角度（弧度），仅对矩形有效
    uniform int flipY; // 是否翻转Y轴，0: 不翻转, 1: 翻转
    
    void main() {
        highp float coordY = flipY == 1 ? 1.0 - textureCoordinate.y : textureCoordinate.y;
        highp vec4 textureColor = texture2D(inputImageTexture, vec2(textureCoordinate.x, coordY));
        highp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate);
        
        highp float fraction;
        
        if (maskMode == 0) {
            // 纹理模式 - 使用maskImageTexture
            fraction = texture2D(maskImageTexture, textureCoordinate).a;
        } else if (maskMode == 1) {
            // 圆形渐变模式
            // 将纹理坐标转换为像素坐标
            highp vec2 pixelCoord = textureCoordinate * imageSize;
            
            // 从shapePosition获取圆心和半径
            highp vec2 circleCenter = shapePosition.xy;
            highp float circleRadius = shapePosition.z;
            
            // 计算像素距离
            highp float distance = length(pixelCoord - circleCenter);
            
            if (distance < circleRadius) {
                // 在圆内，计算渐变
                highp float normalizedDistance = distance / circleRadius;
                fraction = mix(gradientAlpha.x, gradientAlpha.y, normalizedDistance);
            } else {
                // 在圆外
                fraction = 0.0;
            }
        } else {
            // 矩形渐变模式 (maskMode == 2)
            // 将纹理坐标转换为像素坐标
            highp vec2 pixelCoord = textureCoordinate * imageSize;
            
            // 从shapePosition获取矩形边界 (left, top, right, bottom)
            highp float left = shapePosition.x;
            highp float top = shapePosition.y;
            highp float right = shapePosition.z;
            highp float bottom = shapePosition.w;
            
            // 计算矩形中心
            highp vec2 rectCenter = vec2((left + right) * 0.5, (top + bottom) * 0.5);
            
            // 将像素坐标转换到以矩形中心为原点的坐标系
            highp vec2 localCoord = pixelCoord - rectCenter;
            
            // 应用反向旋转（将坐标旋转回未旋转的矩形空间）
            highp float cosAngle = cos(-shapeRotation);
            highp float sinAngle = sin(-shapeRotation);
            highp vec2 rotatedCoord = vec2(
                localCoord.x * cosAngle - localCoord.y * sinAngle,
                localCoord.x * sinAngle + localCoord.y * cosAngle
            );
            
            // 转换回以矩形中心为原点的坐标
            highp vec2 unrotatedPixelCoord = rotatedCoord + rectCenter;
            
            // 检查是否在矩形内
            if (unrotatedPixelCoord.x >= left && unrotatedPixelCoord.x <= right && 
                unrotatedPixelCoord.y >= top && unrotatedPixelCoord.y <= bottom) {
                // 在矩形内，计算从top到bottom的线性渐变（使用旋转后的局部Y坐标）
                highp float height = bottom - top;
                highp float normalizedY = (unrotatedPixelCoord.y - top) / height;
                fraction = mix(gradientAlpha.x, gradientAlpha.y, normalizedY);
            } else {
                // 在矩形外
                fraction = 0.0;
            }
        }
  
        $MIX_FUNCTION_PLACEHOLDER
    }
"""

        /**
         * 普通混合路径 - 直通 Alpha
         * 直接使用 textureColor.a 进行混合
         */
        const val NORMAL_BLEND_SNIPPET = """
        // 根据 fraction 调整混合强度
        highp float adjustedAlpha = textureColor2.a * fraction;
        highp float alpha = adjustedAlpha + (1.0 - adjustedAlpha) * textureColor.a;
        highp vec3 rgb = textureColor2.rgb * fraction + (1.0 - adjustedAlpha) * textureColor.rgb;
        
        gl_FragColor = vec4(rgb, alpha);"""

        /**
         * 预乘混合路径 - 使用反预乘
         * 先反预乘恢复 RGB，混合后重新预乘
         */
        const val PREMULTIPLIED_BLEND_SNIPPET = """
        // 反预乘：恢复原始颜色（避免除以0）
        highp vec3 rgb1 = textureColor.a > 0.001 ? textureColor.rgb / textureColor.a : vec3(0.0);
        highp vec3 rgb2 = textureColor2.a > 0.001 ? textureColor2.rgb / textureColor2.a : vec3(0.0);

        // 根据 fraction 调整混合强度
        highp float adjustedAlpha = textureColor2.a * fraction;
        
        // Porter-Duff SRC_OVER 混合
        highp float outAlpha = adjustedAlpha + (1.0 - adjustedAlpha) * textureColor.a;
        
        // 混合颜色（在非预乘空间进行）
        highp vec3 outRgb = outAlpha > 0.001 
            ? (rgb2 * fraction + rgb1 * (1.0 - adjustedAlpha))
            : vec3(0.0);

        // 预乘 alpha 输出
        gl_FragColor = vec4(outRgb * outAlpha, outAlpha);"""

        /**
         * 普通 alpha 渲染的片段着色器
         */
        val NORMAL_FRAGMENT_SHADER = BASE_FRAGMENT_TEMPLATE
            .replace(MIX_FUNCTION_PLACEHOLDER, NORMAL_BLEND_SNIPPET)

        /**
         * 预乘 alpha 渲染的片段着色器（使用反预乘）
         */
        val PREMULTIPLIED_FRAGMENT_SHADER = BASE_FRAGMENT_TEMPLATE
            .replace(MIX_FUNCTION_PLACEHOLDER, PREMULTIPLIED_BLEND_SNIPPET)

    }

    /**
     * glGetError reports one pending error flag per call, so only the first is logged here, with a
     * stack trace and without throwing.
     */
    private fun checkGlError() {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("AdjustFilter", "GL error: $error", Throwable())
        }
    }
}
