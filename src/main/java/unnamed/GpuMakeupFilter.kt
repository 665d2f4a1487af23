/*
 * Draws makeup over each camera frame by keeping one entry per id that pairs a face state with its
 * config, and handing that list to a render handle. Public request methods only queue work with
 * runOnDraw, so every change runs on the GL thread at the start of the next onDraw. Every add or
 * update goes through updateMakeup, which caches states and configs by id and lists a face only
 * once both halves are known. The renderer is set up in onInit, released in onDestroy, and used
 * only while initialized and the output size is positive.
 */
package unnamed

import androidx.annotation.WorkerThread
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap
import androidx.collection.MutableIntSet
import androidx.collection.mutableIntObjectMapOf
import androidx.collection.mutableIntSetOf
import androidx.compose.runtime.internal.StabilityInferred
import com.ralbenex.makeup.sdk.config.MakeupConfig
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicBoolean
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

@StabilityInferred(parameters = 0)
class GpuMakeupFilter : GPUImageFilter() {
    /**
     * compareAndSet makes a repeated onInit or onDestroy a no-op, so the renderer is initialized
     * or released once per transition.
     */
    private var initialized: AtomicBoolean = AtomicBoolean(false)
    private val renderer = RenderHandle()
    /**
     * Entries are matched by makeupState.id, and the list is re-sorted by that id whenever an add
     * changes its size.
     */
    private var appliedMakeups: MutableList<AppliedMakeup> = arrayListOf()
    private var mode: RenderMode2 = RenderMode2.PREVIEW
    private val makeupsById: MutableIntObjectMap<MakeupState> = mutableIntObjectMapOf()
    private var configsById: MutableIntObjectMap<MakeupConfig> = mutableIntObjectMapOf()
    /**
     * Reused by syncConfigs as its set of ids to drop, so a sync allocates no new set.
     */
    val scratchIds: MutableIntSet by lazy { mutableIntSetOf() }

    // 异步请求，在下一次 onDraw 前执行
    fun requestApplyMakeupList(result: FaceLandmarkResult) {
        runOnDraw {
            applyMakeupList(result)
        }
    }

    fun requestApplyMakeup(makeupState: MakeupState, config: MakeupConfig) {
        runOnDraw {
            applyMakeup(makeupState, config)
        }
    }

    fun setMode(renderMode: RenderMode2) {
        runOnDraw {
            assignMode(renderMode)
        }
    }

    // 增量同步配置（仅下线消失项，更新变更项）
    fun requestSyncConfigs(map: IntObjectMap<MakeupConfig>) {
        runOnDraw { syncConfigs(map) }
    }

    fun requestApplyConfigs(map: IntObjectMap<MakeupConfig>) {
        runOnDraw { applyConfigs(map) }
    }

    fun requestSetConfig(id: Int, config: MakeupConfig) {
        runOnDraw { setConfig(id, config) }
    }

    fun requestRemove(id: Int) {
        runOnDraw { removeMakeup(id) }
    }

    fun requestClear() {
        runOnDraw { clearAll() }
    }

    // 生命周期
    override fun onInit() {
        super.onInit()
        if (initialized.compareAndSet(false, true)) {
            renderer.initialize()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (initialized.compareAndSet(true, false)) {
            renderer.release()
        }
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        // 更新渲染器输出尺寸
        renderer.setOutputSize(width, height)
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        // Queued changes run before the initialization and size checks, so they still apply on
        // frames that end up drawing nothing.
        runPendingOnDrawTasks()
        if (!initialized.get()) return
        val w = outputWidth
        val h = outputHeight
        if (w <= 0 || h <= 0) return
        renderer.render(textureId, appliedMakeups, mode)
    }

    // GL线程应用方法
    @WorkerThread
    fun updateMakeup(id: Int, makeupState: MakeupState?, config: MakeupConfig?) {
        // The lookup happens before caching, so an id whose halves were only cached so far still
        // counts as new.
        val existingIndex = appliedMakeups.indexOfFirst { matchesId(id, it) }

        putIfNotNull(makeupsById, id, makeupState)
        putIfNotNull(configsById, id, config)

        val originalSize = appliedMakeups.size
        when {
            existingIndex >= 0 -> {
                val existing = appliedMakeups[existingIndex]

                // A null argument keeps the stored half, so a config-only call on a listed id
                // replaces its config and keeps its state.
                val finalState = makeupState ?: existing.makeupState
                val finalConfig = config ?: existing.config
                appliedMakeups[existingIndex] = AppliedMakeup(finalState, finalConfig)
            }

            makeupState != null && config != null -> {
                appliedMakeups.add(AppliedMakeup(makeupState, config))
            }

            // Only a state is given for an unlisted id, so it is listed just when a config for
            // that id is already cached; otherwise it waits in makeupsById.
            makeupState != null -> {
                val cachedConfig = configsById[id]
                if (cachedConfig != null) {
                    appliedMakeups.add(AppliedMakeup(makeupState, cachedConfig))
                }
            }

            config != null -> {
                // 仅在已缓存该 ID 的妆容状态时添加
                val have = makeupsById[id]
                if (have != null) {
                    appliedMakeups.add(AppliedMakeup(have, config))
                }
            }
        }

        // A replacement leaves the size unchanged, so the list is not re-sorted.
        if (appliedMakeups.size != originalSize && appliedMakeups.size > 1) {
            appliedMakeups.sortBy { it.makeupState.id }
        }
    }

    private fun applyMakeupList(result: FaceLandmarkResult) {
        result.getFaceList().forEach { landmark ->
            val makeupState = MakeupState.create(landmark.faceIndex, landmark.landmarks)
            // Landmarks bring no config, so a new face shows only once a config for its faceIndex
            // is cached.
            updateMakeup(landmark.faceIndex, makeupState, null)
        }
    }

    private fun applyMakeup(makeupState: MakeupState, config: MakeupConfig) {
        updateMakeup(makeupState.id, makeupState, config)
    }

    private fun assignMode(renderMode: RenderMode2) {
        mode = renderMode
    }

    private fun syncConfigs(map: IntObjectMap<MakeupConfig>) {
        // Starts by marking every known config id as dead, then clears the mark for each id in
        // map. Example: known ids {1,2,3} and map {2,4} update 2 if changed, add 4 if its state is
        // cached, and drop 1 and 3.
        val deadIds = scratchIds
        deadIds.clear()
        configsById.forEach { id, _ ->
            deadIds.add(id)
        }
        map.forEach { id, newCfg ->
            val old = configsById[id]
            deadIds.remove(id) // 从待淘汰集合移除
            if (old == null || old != newCfg) {
                updateMakeup(id, null, newCfg)
            }
        }
        // 淘汰新配置中不存在的 ID
        deadIds.forEach { id ->
            val idx = appliedMakeups.indexOfFirst { matchesId(id, it) }
            if (idx >= 0) appliedMakeups.removeAt(idx)
            // The cached state in makeupsById is kept, so a later config for this id lists it
            // again.
            configsById.remove(id)
        }
        deadIds.clear()
    }

    /**
     * Unlike syncConfigs, ids that are missing from map are left as they are.
     */
    private fun applyConfigs(map: IntObjectMap<MakeupConfig>) {
        map.forEach { id, cfg ->
            updateMakeup(id, null, cfg)
        }
    }

    private fun setConfig(id: Int, config: MakeupConfig) {
        updateMakeup(id, null, config)
    }

    private fun removeMakeup(id: Int) {
        // removeAll rather than a single removal also clears duplicate entries that share this id.
        appliedMakeups.removeAll { matchesId(id, it) }
        makeupsById.remove(id)
        configsById.remove(id)
    }

    private fun clearAll() {
        appliedMakeups.clear()
        makeupsById.clear()
        configsById.clear()
    }

    private fun matchesId(id: Int, item: AppliedMakeup): Boolean {
        return item.makeupState.id == id
    }

    fun <T : Any> putIfNotNull(
        map: MutableIntObjectMap<T>,
        id: Int,
        value: T?
    ) {
        if (value != null) map[id] = value
    }

}
