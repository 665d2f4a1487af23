/*
 * Applies a fixed set of image adjusters as one GPUImage filter whose chain holds only the
 * adjusters that currently report changes. Setters find the owning adjuster by parameter id and
 * call invalidate when it enters or leaves that state. The next onDraw then runs update, which
 * sorts changed adjusters by parameter type, rebuilds the GPU filter list if it differs, and
 * destroys the filters of unchanged adjusters. With zero or one filter the group draws straight to
 * the target; with more, each pass renders into a pooled texture that feeds the next. The target
 * is the texture from setOutputTexture or, when that is null, the default framebuffer, which is
 * first cleared to an optional color.
 */
package unnamed

import android.opengl.GLES20
import android.util.Log
import androidx.annotation.OptIn
import androidx.annotation.WorkerThread
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.core.util.Pools
import androidx.media3.common.GlTextureInfo
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.UnstableApi
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

/**
 * texturePool holds intermediate textures between passes. Its default capacity of two covers the
 * multi-filter loop, which holds at most one previous and one current texture and releases one per
 * pass. recycleTextures only decides whether onDestroy destroys what is left in the pool.
 */
@OptIn(UnstableApi::class)
class AdjustFilterGroup(
    private val texturePool: Pools.Pool<GlTextureInfo> = Pools.SimplePool(2),
    private val recycleTextures: Boolean = true
) : GPUImageFilter() {
    /**
     * Unspecified means nothing is cleared. A specified color is used only when drawing to the
     * default framebuffer: it is cleared in first, and the result is blended over it.
     */
    private var clearColor: Color = Color.Unspecified
    /**
     * When null, the final pass draws to framebuffer 0 at outputWidth by outputHeight; otherwise
     * the final pass draws into this texture's FBO after clearing it.
     */
    private var outputTexture: GlTextureInfo? = null

    /**
     * Only stored; it takes effect on the next onDraw, and needs no invalidate because the filter
     * chain does not depend on it.
     */
    fun setClearColor(color: Color) {
        clearColor = color
    }

    /**
     * List order only settles ties. update sorts changed adjusters by getParamType with a stable
     * sort, and findAdjuster returns the first adjuster here that supports an id, so an id claimed
     * by two adjusters goes to the earlier one.
     */
    val adjusters: List<AdjustableFilter> = listOf(
        ExposureAdjustFilter(),
        BrightnessFilter(),
        ContrastAdjustFilter(),
        ShadowHighlightFilter(),
        FlagAdjustFilter(),
        StrengthAdjustFilter(),
        AdjustableVibranceFilter(),
        AmountAdjustFilter(),
        RangeAdjustFilter(),

        NoiseOverlayFilter(),

        StaticAdjustFilter(),

        // 锐化调整
        SharpenAdjustFilter(),

        // HSL调整滤镜
        HslAdjustFilter(),
    )

    // HSL滤镜通过参数ID 14 查找
    fun setHslChannel(adjustType: Int) {
        // Null when no adjuster supports id 14 or when the one that does is not an
        // HslAdjustFilter; in that case the call does nothing.
        val hslFilter = getAdjuster<HslAdjustFilter>(14)
        hslFilter?.adjustType = adjustType
    }

    fun setHslMode(mode: Int) {
        val hslFilter = getAdjuster<HslAdjustFilter>(14)
        hslFilter?.colorRange = mode
    }

    // 在指定模式下设置单个通道的值，完成后恢复原来的设置
    fun setHslAdjustment(mode: Int, channel: Int, value: Float) {
        // The value goes through applyAdjusterValue, so the chain is rebuilt only when this write
        // moves the HSL adjuster into or out of the changed state.
        val hslFilter = getAdjuster<HslAdjustFilter>(14)
        if (hslFilter != null) {
            // 保存当前设置
            val currentMode = hslFilter.colorRange
            val currentAdjustType = hslFilter.adjustType

            // 按通道选择参数ID（色相、饱和度、亮度）
            val paramId = when (channel) {
                // Example: channel 1 writes parameter 16. Any channel outside 0 to 2 returns here,
                // before colorRange is touched.
                0 -> 15
                1 -> 16
                2 -> 17
                else -> return
            }

            // 临时设置为我们要调整的模式
            hslFilter.colorRange = mode

            // 应用参数
            applyAdjusterValue(hslFilter, paramId, value)

            // 恢复原来的设置
            hslFilter.colorRange = currentMode
            hslFilter.adjustType = currentAdjustType
        }
    }

    // 在指定模式下一次设置三个通道的值
    fun setHslColor(mode: Int, hueValue: Float, satValue: Float, briValue: Float) {
        // Unlike setHslAdjustment, this writes the three values directly on the adjuster and
        // always invalidates afterwards, so the next draw re-runs update even if no adjuster
        // changed state.
        val hslFilter = getAdjuster<HslAdjustFilter>(14) ?: return

        // 保存当前设置
        val currentMode = hslFilter.colorRange
        val currentAdjustType = hslFilter.adjustType

        hslFilter.colorRange = mode

        // 依次设置三个通道的值
        hslFilter.setParamValue(15, hueValue)
        hslFilter.setParamValue(16, satValue)
        hslFilter.setParamValue(17, briValue)

        // 恢复原来的设置
        hslFilter.colorRange = currentMode
        hslFilter.adjustType = currentAdjustType

        // 强制刷新
        invalidate()
    }

    /**
     * Marks both the chain, through needsUpdate read by update, and the cached hasChanges answer
     * as stale.
     */
    private fun invalidate() {
        needsUpdate = true
        changesDirty = true
    }

    /**
     * 设置滤镜参数值
     * @param paramId 参数ID
     * @param value 参数值
     */
    fun setParameter(paramId: Int, value: Float) {
        // Throws NoSuchElementException from first when no adjuster supports paramId; getAdjuster
        // catches this, but setParameter does not.
        val adjuster = findAdjuster(paramId)

        // 应用参数值
        applyAdjusterValue(adjuster, paramId, value)
    }

    /**
     * changedAdjusters reflects the last update, so invalidation happens only when the adjuster's
     * changed state now differs from its place in the chain. Example: an adjuster at its defaults,
     * absent from the chain, gets a new value; hasChanges turns true, and the next draw adds its
     * filter. A further write while it is already in the chain leaves the chain alone.
     */
    private fun applyAdjusterValue(adjuster: AdjustableFilter, paramId: Int, value: Float) {
        val needsInvalidation = changedAdjusters.contains(adjuster)
        adjuster.setParamValue(paramId, value)
        if (needsInvalidation && !adjuster.hasChanges()) invalidate()
        else if (!needsInvalidation && adjuster.hasChanges()) invalidate()
    }

    fun getHslDebugInfo(): String {
        return getAdjuster<HslAdjustFilter>(14)?.getDebugInfo()
            ?: "HSL Filter Not Found"
    }

    /**
     * Results are cached per id, so each id scans adjusters once. A failed lookup throws and
     * stores nothing, so it is retried on the next call.
     */
    private fun findAdjuster(paramId: Int): AdjustableFilter {
        return adjusterCache.getOrPut(paramId) {
            adjusters.first { adjuster ->
                adjuster.isParamSupported(paramId)
            }
        }
    }

    /**
     * Any exception from the lookup, including no adjuster supporting the id, becomes null, and so
     * does an adjuster of another type.
     */
    private inline fun <reified T : AdjustableFilter> getAdjuster(paramId: Int): T? {
        return try {
            findAdjuster(paramId) as? T
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Resets every adjuster and forces a rebuild, so adjusters back at their defaults leave the
     * chain on the next draw.
     */
    fun reset() {
        adjusters.forEach { it.reset() }
        invalidate()
    }

    /**
     * The current GPU chain in draw order; it is filled only by update and emptied by onDestroy.
     */
    private val filters: MutableList<GPUImageFilter> = ArrayList()
    /**
     * Starts true so that the first draw builds the chain.
     */
    private var needsUpdate = true

    private val adjusterCache = HashMap<Int, AdjustableFilter>()
    /**
     * Both lists are refilled by each update; changedAdjusters is also read by applyAdjusterValue
     * and hasChanges between updates.
     */
    private val unchangedAdjusters = mutableListOf<AdjustableFilter>()
    private val changedAdjusters = mutableListOf<AdjustableFilter>()

    // 预先创建绘制用的顶点与纹理坐标缓冲
    private val cubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .apply {
            put(GPUImageRenderer.CUBE)
            flip()
        }

    private val textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.size * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()
        .apply {
            put(TextureRotationUtil.TEXTURE_NO_ROTATION)
            flip()
        }

    /**
     * Vertically flipped texture coordinates, used only for the final pass when the chain has an
     * even number of filters.
     */
    private val flippedTextureBuffer =
        TextureRotationUtil.getRotation(Rotation.NORMAL, false, true).let { rotation ->
            ByteBuffer.allocateDirect(rotation.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .apply {
                    put(rotation)
                    flip()
                }
        }

    /**
     * changesDirty and cachedChanges let hasChanges scan the adjusters once per invalidate instead
     * of on every call.
     */
    private var changesDirty = true
    private var cachedChanges = false

    /**
     * Once update has run and nothing is pending, the answer comes from the chain's membership.
     * While a rebuild is pending, it asks each adjuster and caches the answer until the next
     * invalidate.
     */
    fun hasChanges(): Boolean {
        if (!needsUpdate) return changedAdjusters.isNotEmpty()
        if (changesDirty) {
            changesDirty = false
            cachedChanges = adjusters.any { it.hasChanges() }
        }
        return cachedChanges
    }

    /**
     * Orders by getParamType ascending; sortWith keeps the adjusters list order for equal types.
     */
    private class ChangedOrderComparator<T> : Comparator<AdjustableFilter> {
        override fun compare(o1: AdjustableFilter, o2: AdjustableFilter) =
            compareValues(o1.getParamType(), o2.getParamType())
    }

    private class UnchangedOrderComparator<T> : Comparator<AdjustableFilter> {
        override fun compare(o1: AdjustableFilter, o2: AdjustableFilter) =
            compareValues(o1.getParamType(), o2.getParamType())
    }

    /**
     * Splits adjusters by hasChanges, sorts both groups, and replaces the chain only when
     * filtersChanged reports a difference, so an unchanged order keeps the existing filters
     * without re-initialising them.
     */
    private fun update() {
        if (!needsUpdate) return
        needsUpdate = false
        unchangedAdjusters.clear()
        changedAdjusters.clear()
        val currentFilters = filters
        for (adjuster in adjusters) {
            if (adjuster.hasChanges()) {
                changedAdjusters.add(adjuster)
            } else unchangedAdjusters.add(adjuster)
        }

        if (changedAdjusters.size > 1) changedAdjusters.sortWith(ChangedOrderComparator<AdjustableFilter>())
        if (unchangedAdjusters.size > 1) unchangedAdjusters.sortWith(UnchangedOrderComparator<AdjustableFilter>())

        if (filtersChanged(currentFilters, changedAdjusters)) {
            currentFilters.clear()
            for (adjuster in changedAdjusters) {
                val filter = adjuster.createGpuFilter()
                // needInit is read before ifNeedInit because isInitialized is true after
                // initialisation, yet a size mismatch alone must still trigger
                // onOutputSizeChanged.
                val needInit =
                    !filter.isInitialized || filter.outputWidth != outputWidth || filter.outputHeight != outputHeight
                filter.ifNeedInit()
                if (needInit) filter.onOutputSizeChanged(outputWidth, outputHeight)
                currentFilters.add(filter)
            }
            // Filters of adjusters that are no longer changed are destroyed if they were
            // initialised, and ifNeedInit initialises them again if they rejoin.
            for (adjuster in unchangedAdjusters) {
                val filter = adjuster.createGpuFilter()
                if (!filter.isInitialized) continue
                filter.destroy()
            }
        }
    }

    /**
     * Compares position by position with !=, so the same filters in a different order also count
     * as a change; different sizes return true at once.
     */
    private fun filtersChanged(
        filters: List<GPUImageFilter>,
        array: List<AdjustableFilter>
    ): Boolean {
        if (filters.size != array.size) return true
        for (index in filters.indices) {
            val filter = filters[index]
            val af = array[index]
            val expectedFilter = af.createGpuFilter()
            if (filter != expectedFilter) return true
        }
        return false
    }

    /**
     * Errors are swallowed so one failing filter does not stop the others from being destroyed.
     * The chain is rebuilt on the next draw after the group is initialised again.
     */
    override fun onDestroy() {
        super.onDestroy()
        filters.forEach {
            if (it.isInitialized) try {
                it.destroy()
            } catch (_: Exception) {
            }
        }
        // Clearing the chain and invalidating makes the next update build and initialise every
        // filter again.
        filters.clear()
        invalidate()
        // drainPool skips this when recycleTextures is false, leaving the pooled textures in the
        // pool.
        drainPool(texturePool)
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        // Queued tasks run before the isInitialized check, so they run even when the group then
        // draws nothing.
        runPendingOnDrawTasks()
        if (!isInitialized) return

        // 安全缓存输出纹理
        val capturedOutputTexture = outputTexture

        try {
            checkGlError()
            update()
            checkGlError()

            // With no adjuster changed, the parent filter draws the input unchanged to the target.
            if (filters.isEmpty()) {
                // 如果没有滤镜，直接绘制到输出纹理
                if (capturedOutputTexture != null) {
                    focusTexture(capturedOutputTexture, true)
                }
                if (outputTexture == null && clearColor.isSpecified) {
                    GLES20.glClearColor(
                        clearColor.red,
                        clearColor.green,
                        clearColor.blue,
                        clearColor.alpha
                    )
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                    // 确保绘制时考虑透明度混合
                    GLES20.glEnable(GLES20.GL_BLEND)
                    // GL_ONE with GL_ONE_MINUS_SRC_ALPHA composites the drawn color over the
                    // cleared background, treating it as premultiplied alpha.
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                    super.onDraw(textureId, cubeBuffer, textureBuffer)
                    GLES20.glDisable(GLES20.GL_BLEND)
                    return
                }
                super.onDraw(textureId, cubeBuffer, textureBuffer)
                return
            }

            // 单个滤镜直接绘制
            if (filters.size == 1) {
                if (capturedOutputTexture != null) {
                    focusTexture(capturedOutputTexture, true)
                }
                if (outputTexture == null && clearColor.isSpecified) {
                    GLES20.glClearColor(
                        clearColor.red,
                        clearColor.green,
                        clearColor.blue,
                        clearColor.alpha
                    )
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                    // 确保绘制时考虑透明度混合
                    GLES20.glEnable(GLES20.GL_BLEND)
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                    filters[0].onDraw(textureId, cubeBuffer, textureBuffer)
                    GLES20.glDisable(GLES20.GL_BLEND)
                    return
                }
                filters[0].onDraw(textureId, cubeBuffer, textureBuffer)
                return
            }

            // 多滤镜依次绘制，中间结果写入池中的纹理
            var previousTexture: GlTextureInfo? = null
            // previousTextureId starts as the input texture; after each intermediate pass it
            // becomes that pass's pooled texture.
            var previousTextureId = textureId

            filters.forEachIndexed { index, filter ->
                val isLastFilter = index == filters.size - 1
                // The final pass's coordinates depend on the parity of the chain length: with 2
                // filters it uses flippedTextureBuffer, and with 3 it uses the unflipped
                // textureBuffer.
                val outputTextureBuffer =
                    if (filters.size % 2 == 0) flippedTextureBuffer
                    else this.textureBuffer

                if (isLastFilter) {
                    // The final pass targets outputTexture, after clearing it, or framebuffer 0.
                    focusTextureOrScreen(capturedOutputTexture)
                    if (outputTexture == null && clearColor.isSpecified) {
                        GLES20.glClearColor(
                            clearColor.red,
                            clearColor.green,
                            clearColor.blue,
                            clearColor.alpha
                        )
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                        // 确保绘制时考虑透明度混合
                        GLES20.glEnable(GLES20.GL_BLEND)
                        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                        filter.onDraw(previousTextureId, this.cubeBuffer, outputTextureBuffer)
                        GLES20.glDisable(GLES20.GL_BLEND)
                    }
                    else filter.onDraw(previousTextureId, this.cubeBuffer, outputTextureBuffer)
                } else {
                    // 为中间结果创建GlTextureInfo
                    val captureOutputTexture = obtainTexture().also {
                        focusTexture(it, true)
                    }
                    // Only the first pass uses the caller's texture coordinates; later passes read
                    // pooled textures through the unrotated buffer.
                    filter.onDraw(
                        previousTextureId,
                        this.cubeBuffer,
                        if (index == 0) textureBuffer else this.textureBuffer
                    )
                    // The previous texture is recycled only after this pass has read it. Example
                    // with 3 filters: pass 0 fills A; pass 1 reads A into B and recycles A; pass 2
                    // reads B to the target; B is recycled after the loop.
                    previousTexture?.let { recycleTexture(it) }
                    previousTexture = captureOutputTexture
                    previousTextureId = captureOutputTexture.texId // 使用纹理ID进行链式绘制
                }
                checkGlError()
            }

            previousTexture?.let { recycleTexture(it) }
        } catch (e: Exception) {
            // On any exception the input is drawn unchanged to the output texture or the screen,
            // so a failed chain still shows the unfiltered image.
            Log.e("AdjustFilterCompat", "Error during onDraw: ${e.message}", e)
            checkGlError()

            // 尝试恢复到安全状态（用于错误处理）
            try {
                if (capturedOutputTexture != null) {
                    focusTexture(capturedOutputTexture, true)
                } else {
                    // Framebuffer 0 at the group's output size.
                    GlUtil.focusFramebufferUsingCurrentContext(0, outputWidth, outputHeight)
                }
            } catch (e: Throwable) {
                Log.e("AdjustFilterCompat", "Error focusing framebuffer: ${e.message}", e)
            }

            if (outputTexture == null && clearColor.isSpecified) {
                GLES20.glClearColor(
                    clearColor.red,
                    clearColor.green,
                    clearColor.blue,
                    clearColor.alpha
                )
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                // 确保绘制时考虑透明度混合
                GLES20.glEnable(GLES20.GL_BLEND)
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
                super.onDraw(textureId, cubeBuffer, textureBuffer)
                GLES20.glDisable(GLES20.GL_BLEND)
                return
            }
            super.onDraw(textureId, cubeBuffer, textureBuffer)
        }
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        // Only filters currently in the chain are resized; filters that rejoin later are resized
        // by update's size check.
        super.onOutputSizeChanged(width, height)
        filters.forEach {
            it.onOutputSizeChanged(width, height)
        }
    }

    // 检查并记录GL错误
    private fun checkGlError() {
        // Each call reads one pending error flag and logs it, with Throwable() supplying a stack
        // trace.
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("AdjustFilter", "GL error: $error", Throwable())
        }
    }

    /**
     * A pooled texture is reused only if it matches the current output size. Otherwise it is
     * released, and a new texture with its own FBO is made at outputWidth by outputHeight, with -1
     * as the render buffer id.
     */
    @WorkerThread
    private fun obtainTexture(): GlTextureInfo {
        val pooled = texturePool.acquire()
        if (pooled != null) {
            if (pooled.width == outputWidth && pooled.height == outputHeight) {
                return pooled
            }
            // 尺寸变化则销毁并创建新的
            destroyTexture(pooled)
        }
        val texId = GlUtil.createTexture(outputWidth, outputHeight, false)
        val fboId = GlUtil.createFboForTexture(texId)
        return GlTextureInfo(texId, fboId, -1, outputWidth, outputHeight)
    }

    /**
     * 回收GlTextureInfo到对象池
     */
    @WorkerThread
    private fun recycleTexture(texture: GlTextureInfo) {
        // 这里应该只在GL上下文中调用，确保GL上下文安全
        if (!texturePool.release(texture)) {
            // release returns false when the pool is full; the texture is then destroyed rather
            // than dropped.
            Log.w("AdjustFilterCompat", "无法将GlTextureInfo释放到池中，池可能已满,这不应该发生，请检查代码逻辑")
            // 如果池满，销毁资源
            destroyTexture(texture)
        }
    }

    /**
     * 销毁GlTextureInfo相关的OpenGL资源
     */
    private fun destroyTexture(texture: GlTextureInfo) {
        // Errors from release are ignored so that one failing texture does not stop teardown or
        // the creation of a replacement.
        try {
            texture.release()
        } catch (_: Exception) {
        }
    }

    /**
     * 设置输出纹理，为null时绘制到屏幕
     */
    fun setOutputTexture(glTextureInfo: GlTextureInfo?) {
        // Takes effect on the next onDraw. The group never recycles or destroys this texture.
        this.outputTexture = glTextureInfo
    }

    /**
     * 销毁池中剩余的纹理
     */
    private fun drainPool(pool: Pools.Pool<GlTextureInfo>) {
        // Drains until acquire returns null, destroying each texture it gets.
        if (!recycleTextures)
            return
        while (true) {
            val t = pool.acquire() ?: break
            destroyTexture(t)
        }
    }

    private fun focusTexture(texture: GlTextureInfo, clear: Boolean) {
        // Binds the texture's FBO and sets the viewport to its size; with clear set, the previous
        // contents are wiped first.
        GlUtil.focusFramebufferUsingCurrentContext(texture.fboId, texture.width, texture.height)
        if (clear) {
            GlUtil.clearFocusedBuffers()
        }
    }

    private fun focusTextureOrScreen(texture: GlTextureInfo?) {
        if (texture != null) {
            focusTexture(texture, true)
        } else {
            GlUtil.focusFramebufferUsingCurrentContext(0, outputWidth, outputHeight)
        }
    }

    /**
     * 绘制到屏幕且设置了背景色时，先清除背景并开启混合再绘制
     */
    private inline fun runWithBackground(crossinline draw: () -> Unit) {
        // Clears to clearColor and draws with premultiplied-alpha blending only when the target is
        // the screen and a color is specified; blending is switched off again before returning.
        if (outputTexture == null && clearColor.isSpecified) {
            GLES20.glClearColor(
                clearColor.red,
                clearColor.green,
                clearColor.blue,
                clearColor.alpha
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            draw()
            GLES20.glDisable(GLES20.GL_BLEND)
            return
        }
        draw()
    }
}
