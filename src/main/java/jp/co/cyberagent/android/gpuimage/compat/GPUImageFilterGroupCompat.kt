package jp.co.cyberagent.android.gpuimage.compat

import android.opengl.GLES20
import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

/**
 * Filter group that merges standard [GPUImageFilter] instances with [RenderStage] filters.
 *
 * Existing [GPUImageFilterGroup] implementations remain untouched. This class coordinates adaption
 * layers so [RenderStage] implementations can participate in compat pipelines when necessary.
 */
class GPUImageFilterGroupCompat : GPUImageFilter() {
    private val filters = MutableObjectList<FilterEntry>()
    private val mergeFilter = MutableObjectList<RenderStage>()
    private val activeRenderFilter = MutableObjectList<RenderStage>()
    private val invalidated = AtomicBoolean(true)
    private val offscreenTextures = PingPongTextures()
    private val drawBuffers = BufferProvider()
    private val cachedFbo = IntArray(1)
    private val cachedViewport = IntArray(4)

    // 사용자가 필터를 추가할 때 바로 RenderStage 처리로 넘기지 않고, 내부 어댑터로 감싸서 일관되게 관리한다.
    // 이렇게 하면 GPUImageFilter를 RenderStage 흐름에 합류시킬 수 있다.
    private fun asFilterEntry(filter: GPUImageFilter): FilterEntry =
        when (filter) {
            is GPUImageFilterGroup -> GPUImageFilterGroupBridging(filter)
            // GPUImageFilterBridging에는 정점/텍스처 버퍼를 공급자로 넘겨 필요한 시점에 가져오도록 한다.
            else -> GPUImageFilterBridging(
                filter = filter,
                cubeBufferProvider = drawBuffers::provideCubeBuffer,
                textureBufferProvider = drawBuffers::provideTextureBuffer,
            )
        }

    // 등록된 필터 엔트리를 RenderStage 목록으로 평탄화한다.
    private fun mergeFilters(): MutableObjectList<RenderStage> {
        val result = MutableObjectList<RenderStage>()
        for (idx in 0 until filters.size) {
            // 필터가 어떤 형태든 최종적으로 RenderStage로 평탄화되어 이후 단계에서 동일하게 다뤄진다.
            when (val entry = filters[idx]) {
                // 그룹은 병합된 하위 필터 각각을 엔트리로 변환해 RenderStage인 것만 추가한다.
                is GPUImageFilterGroupBridging -> {
                    // A child of a group whose wrapper is not a RenderStage is dropped from
                    // rendering.
                    for (origin in entry.mergeFilters()) {
                        val filter = asFilterEntry(origin)
                        if (filter is RenderStage) {
                            result.add(filter)
                        }
                    }
                }

                is RenderStage -> result.add(entry)
            }
        }
        return result
    }

    // merge된 스테이지 중 실제로 렌더링할 대상만 골라낸다.
    private fun activeRenderFilters(): MutableObjectList<RenderStage> {
        // The same list instance is reused every frame, so callers must not keep it past the
        // current draw.
        activeRenderFilter.clear()
        for (i in 0 until mergeFilter.size) {
            val filter = mergeFilter[i]
            if (!shouldSkipRender(filter)) {
                activeRenderFilter.add(filter)
            }
        }
        return activeRenderFilter
    }

    /**
     * 필터 체인을 실제로 그린다. 필터 개수에 따라 렌더 경로를 선택한다.
     */
    private fun renderFilterChain(
        renderFilters: MutableObjectList<RenderStage>,
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?
    ) {
        
        // 단일 필터: 오프스크린 앨로케이션 없이 곧바로 현재 프레임버퍼로 렌더.
        if (renderFilters.size == 1) {
            // A single stage draws straight into the bound framebuffer, so no FBO or viewport is
            // saved and no ping-pong textures are set up.
            renderStage(renderFilters.first(), textureId, RenderTarget.CURRENT_FRAMEBUFFER, cubeBuffer, textureBuffer)
            return
        }

        
        // 다중 필터 경로: 현재 뷰포트/FBO를 저장하고 오프스크린 핑퐁 텍스처를 준비.
        saveFramebufferAndViewport()
        offscreenTextures.reset(outputWidth, outputHeight)
        val lastIndex = renderFilters.size - 1
        var sourceTexture = textureId

        // anchors: 중간=OFFSCREEN, 마지막=CURRENT_FRAMEBUFFER(원래 FBO)
        for (index in 0 until renderFilters.size) {
            val stage = renderFilters[index]
            // The last stage must restore the saved FBO and viewport before drawing, because
            // earlier stages left an offscreen FBO bound. For three stages A, B, C: A writes to a
            // ping-pong texture, B reads it and writes to the other one, and C draws B's output
            // into the caller's framebuffer.
            sourceTexture = if (index == lastIndex) {
                restoreFramebufferAndViewport()
                renderStage(stage, sourceTexture, RenderTarget.CURRENT_FRAMEBUFFER, cubeBuffer, textureBuffer)
            } else {
                renderStage(stage, sourceTexture, RenderTarget.OFFSCREEN)
            }
        }
    }

    /**
     * CURRENT_FRAMEBUFFER 타겟 렌더링. 현재 바인딩된 프레임버퍼와 뷰포트에 그대로 그리므로 별도 뷰포트 처리는 하지 않는다.
     */
    private fun renderNormalStageToCurrentFramebuffer(
        stage: RenderStage,
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?
    ): Int {
        
        // The caller's buffers are set only on this final path. Intermediate offscreen stages run
        // before this, after the previous frame's finally block cleared them.
        drawBuffers.setOverallBuffer(cubeBuffer, textureBuffer)
        stage.render(textureId)
        return textureId
    }

    /**
     * 오프스크린 렌더링. 핑퐁 텍스처에 그린 뒤 그 텍스처를 다음 스테이지의 입력으로 반환.
     */
    private fun renderNormalStageToOffscreen(
        stage: RenderStage,
        textureId: Int
    ): Int {
        val target = offscreenTextures.acquire(outputWidth, outputHeight)
        // Ping-pong textures are reused across stages and frames, so each one is cleared to
        // transparent before drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.fboId)
        GLES20.glViewport(0, 0, target.width, target.height)
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        stage.render(textureId)
        return target.texId
    }

    private fun renderPassThrough(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?
    ) {
        super.onDraw(
            textureId,
            cubeBuffer ?: drawBuffers.provideCubeBuffer(),
            textureBuffer ?: drawBuffers.provideTextureBuffer()
        )
    }

    /**
     * 하나의 스테이지를 원하는 타겟으로 렌더. TextureTransform이면 즉시 변환 후 즉시 반환.
     */
    private fun renderStage(
        stage: RenderStage,
        textureId: Int,
        target: RenderTarget,
        cubeBuffer: FloatBuffer? = null,
        textureBuffer: FloatBuffer? = null
    ): Int {
        return when (stage) {
            is TextureTransform -> {
                val out = stage.transformTexture(textureId)
                // transformTexture only yields a texture, so a final transform stage needs a
                // pass-through draw to reach the screen. On an offscreen step, the returned
                // texture id feeds the next stage directly and no FBO is bound.
                if (target == RenderTarget.CURRENT_FRAMEBUFFER) renderPassThrough(out, cubeBuffer, textureBuffer)
                out
            }

            else -> when (target) {
                RenderTarget.OFFSCREEN -> renderNormalStageToOffscreen(stage, textureId)
                RenderTarget.CURRENT_FRAMEBUFFER -> renderNormalStageToCurrentFramebuffer(stage, textureId, cubeBuffer, textureBuffer)
            }
        }
    }

    /**
     * 오프스크린 렌더링 시작 시 현재 바인딩된 FBO 및 뷰포트를 저장.
     */
    private fun saveFramebufferAndViewport() {
        // This is only needed in the multi-stage path, which binds offscreen FBOs and changes the
        // viewport.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, cachedFbo, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, cachedViewport, 0)
    }

    /**
     * saveFramebufferAndViewport()로 저장한 FBO 및 뷰포트 복원.
     */
    private fun restoreFramebufferAndViewport() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cachedFbo[0])
        GLES20.glViewport(cachedViewport[0], cachedViewport[1], cachedViewport[2], cachedViewport[3])
    }

    /**
     * RenderSkippable 인터페이스를 구현한 스테이지가 스킵 요청을 했는지 확인.
     */
    private fun shouldSkipRender(stage: RenderStage?): Boolean {
        val skippable = (stage as? RenderSkippable)
        // A stage that does not implement RenderSkippable, or a null stage, is never skipped.
        return skippable?.shouldSkipRender() == true
    }

    /**
     * merge 목록 갱신 시 새로 추가된 스테이지와 제거된 스테이지.
     */
    data class DifferentResult<T>(
        val insertList: ObjectList<T>,
        val removeList: ObjectList<T>
    )

    /**
     * 렌더 타겟: 오프스크린 핑퐁 텍스처 또는 현재 바인딩된 FBO.
     */
    enum class RenderTarget {
        OFFSCREEN,
        CURRENT_FRAMEBUFFER,
    }

    private fun detectingDifferent(
        oldList: MutableObjectList<RenderStage>,
        newList: MutableObjectList<RenderStage>
    ): DifferentResult<RenderStage> {
        val insertList = MutableObjectList<RenderStage>()
        val removeList = MutableObjectList<RenderStage>()

        // contains() compares by equality. Group children are wrapped anew on every rebuild, so
        // they count as inserted unless their entry type defines equality.
        for (i in 0 until newList.size) {
            val filter = newList[i]
            if (!oldList.contains(filter)) {
                insertList.add(filter)
            }
        }

        for (i in 0 until oldList.size) {
            val filter = oldList[i]
            if (!newList.contains(filter)) {
                removeList.add(filter)
            }
        }
        return DifferentResult(insertList, removeList)
    }

    /**
     * merge된 스테이지 목록이 무효화된 경우 재계산하고 라이프사이클을 업데이트한다.
     * - 추가: init() + onSizeChanged() 호출
     * - 제거: release() 호출
     */
    private fun updateMergeFilter() {
        // Only one caller rebuilds per invalidation. A filter change during the rebuild sets the
        // flag again, so the next draw rebuilds once more.
        if (invalidated.compareAndSet(true, false)) {
            synchronized(mergeFilter) {
                val filters = synchronized(this.filters) { mergeFilters() }

                // The diff must run before the list is replaced, while mergeFilter still holds the
                // previous stages.
                val result = detectingDifferent(mergeFilter, filters)

                mergeFilter.clear()
                mergeFilter.addAll(filters)

                // New stages are initialised with the current output size. Stages present in both
                // lists are neither re-initialised nor released. Removed stages are released only
                // after the list is swapped.
                for (i in 0 until result.insertList.size) {
                    val filter = result.insertList[i]
                    filter.init()
                    filter.onSizeChanged(outputWidth, outputHeight)
                }

                for (i in 0 until result.removeList.size) {
                    val filter = result.removeList[i]
                    filter.release()
                }
            }
        }
    }

    /**
     * 일반 GPUImageFilter 여러 개를 한 번에 추가.
     */
    fun addAllFilters(filters: List<GPUImageFilter>) {
        synchronized(this.filters) {
            // 전달받은 필터들을 먼저 FilterEntry로 변환해 둔다.
            val entries = ArrayList<FilterEntry>(filters.size)
            for (filter in filters) {
                entries.add(asFilterEntry(filter))
            }
            for (entry in entries) {
                this.filters.add(entry)
            }
            invalidated.set(true)
        }
    }

    /**
     * RenderStage 구현체만 일괄 추가. merge 리스트 생성 시 변환 없이 그대로 사용.
     */
    fun addAllRenderStageFilters(filters: List<RenderStage>) {
        synchronized(this.filters) {
            for (filter in filters) {
                this.filters.add(filter)
            }
            invalidated.set(true)
        }
    }

    /**
     * 단일 GPUImageFilter 추가.
     */
    fun addFilter(filter: GPUImageFilter) {
        synchronized(filters) {
            filters.add(asFilterEntry(filter))
            invalidated.set(true)
        }
    }

    fun removeFilter(filter: GPUImageFilter) {
        synchronized(filters) {
            // Matches only bridged entries, and removeIf drops every match. A RenderStage added
            // directly is never removed by this overload.
            filters.removeIf { entry ->
                when (entry) {
                    is GPUImageFilterBridging -> entry.isEqualTo(filter)
                    is GPUImageFilterGroupBridging -> filter is GPUImageFilterGroup && entry.isEqualTo(filter)
                    else -> false
                }
            }
            invalidated.set(true)
        }
    }

    /**
     * RenderStage 단일 추가.
     */
    fun addFilter(filter: RenderStage) {
        synchronized(filters) {
            filters.add(filter)
            invalidated.set(true)
        }
    }

    /**
     * RenderStage 단일 제거.
     */
    fun removeFilter(filter: RenderStage) {
        synchronized(filters) {
            // Removes one equal entry, so a stage added twice stays registered once.
            filters.remove(filter)
            invalidated.set(true)
        }
    }

    /**
     * 현재 등록된 필터 목록의 스냅샷 복사본 반환.
     *
     * - 실시간 UI 업데이트 중에도 안전하게 목록을 순회할 수 있다.
     */
    fun filterSnapshot(): ObjectList<FilterEntry> = synchronized(filters) {
        // The list is copied under the lock so callers iterate without holding it. The entries
        // themselves are shared, not copied.
        MutableObjectList<FilterEntry>().apply {
            addAll(filters)
        }
    }

    /**
     * 리플렉션 없이 특정 타입의 필터 찾기.
     *
     * 예:
     * ```kotlin
     * val filter = group.findRenderStage<MyRenderStage> { it.id == "foo" }
     * ```
     */
    inline fun <reified T : RenderStage> findRenderStage(predicate: (T) -> Boolean): T? {
        val snapshot = filterSnapshot()

        for (i in 0 until snapshot.size) {
            val f = snapshot[i]
            // Only entries that are themselves of type T match. Wrapped GPUImageFilters are found
            // through findGpuImageFilter.
            if (f !is T) continue
            if (predicate(f)) return f
        }

        return null
    }

    fun clearFilters() {
        synchronized(filters) {
            filters.clear()
            invalidated.set(true)
        }
    }

    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?
    ) {
        // 프리드로우 큐를 먼저 소비해 외부에서 예약한 작업을 반영.
        runPendingOnDrawTasks()
        // With no output size, nothing is rebuilt, and a pending invalidation waits for a valid
        // size. Scheduled tasks still run.
        if (outputWidth <= 0 || outputHeight <= 0) return

        // 무효화된 경우(필터가 변경된 경우)에만 merge 목록을 새로 계산
        updateMergeFilter()

        // merge된 필터가 없으면 아무것도 그리지 않는다.
        if (mergeFilter.isEmpty()) {
            // An empty chain draws nothing. When every stage asks to skip, the input is drawn
            // unchanged instead.
            return
        }

        
        val renderFilters = activeRenderFilters()

        if (renderFilters.isEmpty()) {
            renderPassThrough(textureId, cubeBuffer, textureBuffer)
            return
        }

        // The finally block clears the buffers the final stage set, even if a stage throws.
        try {
            renderFilterChain(renderFilters, textureId, cubeBuffer, textureBuffer)
        } finally {
            // 렌더링 중 예외가 발생하더라도 공유 버퍼 상태를 초기화.
            drawBuffers.clearOverallBuffer()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // merge된 스테이지와 핑퐁 텍스처를 정리
        for (i in 0 until mergeFilter.size) {
            val f = mergeFilter[i]
            f.release()
        }
        mergeFilter.clear()

        // Setting the flag makes the next draw rebuild the merged list.
        offscreenTextures.clear()
        invalidated.set(true)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        synchronized(mergeFilter) {
            for (i in 0 until mergeFilter.size) {
                mergeFilter[i].onSizeChanged(width, height)
            }
        }
    }

    /**
     * GPUImageFilter 타입으로 등록된 필터 찾기.
     */
    inline fun <reified T : GPUImageFilter> findGpuImageFilter(predicate: (T) -> Boolean): T? {
        val snapshot = filterSnapshot()

        for (i in 0 until snapshot.size) {
            val entry = snapshot[i]
            // Plain RenderStage entries yield null and are skipped.
            val gpuFilter = asGpuImageFilter(entry)
            if (gpuFilter !is T) continue
            if (predicate(gpuFilter)) return gpuFilter
        }

        return null
    }

    /**
     * FilterEntry에서 GPUImageFilter 추출 (타입 변환).
     *
     * - bridging으로 감싼 엔트리만 원래 필터를 돌려주고, 그 외 RenderStage는 null을 반환한다.
     */
    fun asGpuImageFilter(entry: FilterEntry): GPUImageFilter? {
        return when (entry) {
            is GPUImageFilterBridging -> entry.filter
            is GPUImageFilterGroupBridging -> entry.filterGroup
            else -> null
        }
    }
}
