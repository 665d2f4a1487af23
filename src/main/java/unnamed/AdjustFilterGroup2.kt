/*
 * Keeps a GPUImage filter group whose live chain holds only the adjustment items that currently
 * report changes, ordered by their sortOrder. Setters find an item by id through a cached lookup,
 * update it, and set the dirty flag only when the item moves between the changed and unchanged
 * sets. On the next draw pass, runPendingOnDrawTasks calls refreshFilters, which splits and sorts
 * the items. If the resulting GPU filter list differs from the current one, it refills the
 * parent's list, initialises or resizes the changed filters, destroys the unchanged ones, lets the
 * parent merge, and resizes the framebuffer arrays, reusing existing entries by index.
 */
package unnamed

import android.opengl.GLES20
import android.util.Log
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import kotlin.comparisons.compareValues

/**
 * 调整参数滤镜组
 *
 * 1. 支持动态添加/移除不同的 filter
 * 2. 优化 FBO 管理，避免不必要的重建
 * 3. 支持单个 filter 的动态启用/禁用
 */
class AdjustFilterGroup2 : GPUImageFilterGroup() {

    /**
     * Starts true so the first draw pass builds the chain even when nothing has been adjusted.
     */
    var dirty = true

    /**
     * Lookup scans this list in order, so for any id the first item whose supports(id) returns
     * true wins.
     */
    val adjustFilters: List<AdjustFilterItem> = listOf(
        ExposureAdjustFilter(),
        BrightnessFilter(),
        ContrastAdjustFilter(),
        ShadowHighlightFilter(),
        TemperatureAdjustFilter(),
        SaturationAdjustFilter(),
        AdjustableVibranceFilter(),
        FadeAdjustFilter(),
        TintAdjustFilter(),
        NoiseOverlayFilter(),
        VignetteAdjustFilter(),
        SharpenAdjustFilter(),
        HslAdjustFilter(),
    )

    /**
     * Filled lazily by findFilterById; the id-14 helpers below read it directly, so they do
     * nothing until that id has been looked up once.
     */
    private val filtersById = HashMap<Int, AdjustFilterItem>()
    val unchangedFilters: MutableList<AdjustFilterItem> = ArrayList()
    /**
     * Holds the result of the last refresh, not of setValue calls made since; applyAdjustment
     * reads it to learn an item's earlier state.
     */
    val changedFilters: MutableList<AdjustFilterItem> = ArrayList()

    /**
     * 调整滤镜数值
     */
    fun setAdjustValue(id: Int, value: Float) {
        // Throws NoSuchElementException when no item supports the id.
        val filter = findFilterById(id)
        applyAdjustment(filter, id, value)
    }

    /**
     * 重置所有滤镜参数
     */
    fun reset() {
        for (filter in adjustFilters) {
            filter.reset()
        }
        markDirty()
    }

    /**
     * Calls to updateMergedFilters, including those made by the parent class, only set the flag;
     * the real merge runs through super.updateMergedFilters inside refreshFilters once the filters
     * list has been refilled.
     */
    override fun updateMergedFilters() {
        dirty = true
    }

    fun findFilterById(id: Int): AdjustFilterItem {
        // 缓存查找结果
        val cached = filtersById[id]
        if (cached != null) return cached

        for (i in adjustFilters.indices) {
            val filter = adjustFilters[i]
            if (filter.supports(id)) {
                filtersById[id] = filter
                return filter
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * 应用调整参数
     */
    private fun applyAdjustment(filter: AdjustFilterItem, id: Int, value: Float) {
        // Before a refresh, a second change to the same item marks dirty again; that is harmless.
        // Returning an item to its defaults while it sits in changedFilters also marks dirty, so
        // refreshFilters can drop it from the chain.
        val prevValue = changedFilters.contains(filter)
        filter.setValue(id, value)

        // 只有当滤镜的改动状态变化时才标记重建
        when {
            prevValue && !filter.hasChanges() -> markDirty()
            !prevValue && filter.hasChanges() -> markDirty()
        }
    }

    /**
     * 只有在真正需要时才重建滤镜链
     * 这个方法会在每一帧调用，但大多数时候没有实际工作
     */
    override fun runPendingOnDrawTasks() {
        // Refreshing first means the parent's queued draw tasks run against the rebuilt chain.
        refreshFilters()
        super.runPendingOnDrawTasks()
    }

    // 标记需要重建滤镜链
    fun markDirty() {
        dirty = true
    }

    fun refreshFilters() {
        // Clean frames return here, so the per-frame cost stays a single flag check.
        if (!dirty) return
        dirty = false
        unchangedFilters.clear()
        changedFilters.clear()
        // This is the parent's own list, edited in place below.
        val currentFilters = filters
        for (i in adjustFilters.indices) {
            val item = adjustFilters[i]
            if (item.hasChanges()) {
                changedFilters += item
            } else {
                unchangedFilters += item
            }
        }

        // Chain order follows sortOrder in ascending order, not the order in which values were
        // set.
        if (changedFilters.size > 1) {
            changedFilters.sortWith(ChangedFilterComparator())
        }
        if (unchangedFilters.size > 1) {
            unchangedFilters.sortWith(UnchangedFilterComparator())
        }

        // When the ordered GPU filters already match, the whole rebuild is skipped, framebuffers
        // included.
        val changed = filtersChanged(currentFilters, changedFilters)
        if (changed) {
            currentFilters.clear()
            for (i in changedFilters.indices) {
                val item = changedFilters[i]
                val filter = item.gpuFilter()
                // Must be computed before ifNeedInit, which would otherwise make isInitialized
                // true. A size mismatch also forces onOutputSizeChanged on an already initialised
                // filter.
                val needInit = !filter.isInitialized || filter.outputWidth != outputWidth || filter.outputHeight != outputHeight

                filter.ifNeedInit()
                if (needInit) {
                    filter.onOutputSizeChanged(outputWidth, outputHeight)
                }
                currentFilters += filter
            }

            // Filters that are no longer changed give up their GL resources; ifNeedInit sets them
            // up again if they return to the chain.
            for (i in unchangedFilters.indices) {
                val item = unchangedFilters[i]
                val filter = item.gpuFilter()
                if (filter.isInitialized) {
                    filter.destroy()
                }
            }

            // The parent rebuilds mergedFilters from the refilled filters list, and
            // rebuildFramebuffers sizes its arrays from that.
            super.updateMergedFilters()
            rebuildFramebuffers()
        }

    }

    private fun filtersChanged(
        current: List<GPUImageFilter>,
        target: List<AdjustFilterItem>
    ): Boolean {
        if (current.size != target.size) return true
        for (i in current.indices) {
            if (current[i] != target[i].gpuFilter()) {
                return true
            }
        }
        return false
    }

    /**
     * 只重建必要的 Framebuffer
     */
    fun rebuildFramebuffers() {
        val recFilters = mergedFilters
        // Nothing to render, so all framebuffers and textures are released.
        if (recFilters == null || recFilters.isEmpty()) {
            destroyFramebuffers()
            return
        }

        checkGlError()

        // Each merged filter except the last renders into an offscreen buffer. For example, 3
        // merged filters need 2 framebuffers, and 1 filter needs 0.
        val neededBuffers = recFilters.size - 1
        val currentFBs = frameBuffers
        val currentTextures = frameBufferTextures

        val newFramebuffers = IntArray(neededBuffers)
        val newTextures = IntArray(neededBuffers)

        // Existing entries are reused by index without reallocating their textures; only indices
        // past the old arrays get new ones.
        for (i in 0 until neededBuffers) {
            if (currentFBs != null && currentTextures != null &&
                i < currentFBs.size && i < currentTextures.size
            ) {
                // 重用现有
                newFramebuffers[i] = currentFBs[i]
                newTextures[i] = currentTextures[i]
            } else {
                // 创建新的 FBO 与纹理
                createFramebuffer(newFramebuffers, newTextures, i, outputWidth, outputHeight)
                checkGlError()
            }
        }
        // 删除多余的 FBO 与纹理
        if (currentFBs != null && currentTextures != null && currentFBs.size > neededBuffers && currentTextures.size > neededBuffers) {
            // Deletes the tail that is no longer needed. For example, 4 existing buffers with 2
            // needed deletes indices 2 and 3 (count 2).
            deleteFramebuffer(
                currentFBs, currentTextures,
                neededBuffers,
                currentFBs.size - neededBuffers

            )
            checkGlError()

        }

        // 更新FBO与纹理数组
        frameBuffers = newFramebuffers
        frameBufferTextures = newTextures
    }


    // 创建 FBO 与纹理
    fun createFramebuffer(
        framebuffers: IntArray,
        textures: IntArray,
        index: Int,
        width: Int,
        height: Int
    ) {
        // The generated names are written into the caller's arrays at index, which
        // rebuildFramebuffers then publishes.
        GLES20.glGenFramebuffers(1, framebuffers, index)
        GLES20.glGenTextures(1, textures, index)

        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index])
        // 空纹理，且GL_RGBA，UNSIGNED_BYTE 按照RGBA的顺序排列
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D,
            0,
            GLES20.GL_RGBA,
            width,
            height,
            0,
            GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE,
            null
        )
        // 线性采样（缩放时平滑）
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )

        // 边缘处理
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )

        // 绑定 Framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[index])
        // 把 textures[index] 挂到颜色附件 GL_COLOR_ATTACHMENT0
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D,
            textures[index],
            0
        )
        // 解除绑定
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // Unbinding restores the default framebuffer, so later drawing is not redirected into this
        // one.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    // 删除 FBO与纹理
    fun deleteFramebuffer(
        framebuffers: IntArray,
        textures: IntArray,
        index: Int,
        count: Int
    ) {
        // Deletes count consecutive entries starting at index in both arrays.
        GLES20.glDeleteTextures(count, textures, index)
        GLES20.glDeleteFramebuffers(count, framebuffers, index)
    }


    private fun checkGlError() {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            // Only logs, with a Throwable for the stack trace; execution continues.
            Log.e("AdjustFilter", "GL error: $error", Throwable())
        }
    }

    /**
     * Both comparators sort ascending by sortOrder.
     */
    private class ChangedFilterComparator : kotlin.Comparator<AdjustFilterItem> {
        override fun compare(
            a: AdjustFilterItem,
            b: AdjustFilterItem
        ): Int = compareValues(a.sortOrder(), b.sortOrder())
    }

    private class UnchangedFilterComparator : kotlin.Comparator<AdjustFilterItem> {
        override fun compare(
            a: AdjustFilterItem,
            b: AdjustFilterItem
        ): Int = compareValues(a.sortOrder(), b.sortOrder())
    }

    /**
     * Sets adjustType on the cached id-14 item only when it is an HslAdjustFilter; otherwise
     * nothing happens. The dirty flag is not touched.
     */
    fun setSharpenValue(intValue: Int) {
        val filter = filtersById[14] as? HslAdjustFilter
        filter?.adjustType = intValue

    }

    /**
     * Sets colorRange only for the duration of applyAdjustment, then restores both colorRange and
     * adjustType. The value is applied under that range, and the chain may still be marked dirty.
     */
    fun adjustWithTemporaryValue(colorRange: Int, operateYpe: Int, value: Float) {
        val filter = filtersById[14] as? HslAdjustFilter ?: return
        // old color
        val originalColorRange = filter.colorRange
        // old adjust operate
        val originalAdjustType = filter.adjustType

        filter.colorRange = colorRange

        // set value
        applyAdjustment(filter, operateYpe, value)

        filter.colorRange = originalColorRange
        filter.adjustType = originalAdjustType
    }

    /**
     * Unlike adjustWithTemporaryValue, this change is kept and is not restored; the dirty flag is
     * not touched.
     */
    fun setTemporaryValue(value: Int) {
        val filter = filtersById[14] as? HslAdjustFilter
        filter?.colorRange = value
    }
}
