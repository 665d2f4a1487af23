/*
 * Holds the state of a reshape page where the user picks an intensity option and sets its value
 * for each detected body. User actions such as selectItem, adjustSelected and markActive write
 * values into valueStore. tryInvoke then pushes the new values to registered callbacks, and
 * notifyChanged bumps selectionCount and releases the pipeline. The pipeline later pulls
 * getRenderParam or getSize, which build effects from valueStore through collectRenderables and
 * applyWeights. Every pipeline call is skipped until setListener supplies a pipeline. swapItem and
 * swapRecord return the state they replace, so a caller can swap it back later.
 */
package unnamed

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.collection.IntSet
import androidx.collection.MutableIntObjectMap
import androidx.collection.MutableIntSet
import androidx.collection.intFloatMapOf
import androidx.collection.mutableIntIntMapOf
import androidx.collection.mutableIntSetOf
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot

// 预设强度组件交互与状态管理类
class SelectionViewModel(
    private val emptyListener: EmptyListener?,
    private val preparer: PoseModelPreparer = PoseModelPreparer()
): StateHolder, SelectionSource, ParamsFactory, RenderContext2 {

    private val itemPool = ReshapeItemList() // 用于存放可选组件列表的数组

    // 动画参数状态管理类
    private val valueStore = AnimParamState()

    // 权重倍率修正表
    private val weights = intFloatMapOf(
        8, 0.7f,
        6, 0.4f
    )

    /**
     * Holds one value callback per id; observe replaces any earlier callback for the same id.
     */
    private val callbacks = MutableIntObjectMap<(Float)->Unit>()

    private val selected = mutableStateOf<IntensityOption?>(null) // 当前被选中的组件
    private val selectedValue = mutableFloatStateOf(0f) // 当前被选中的组件参数
    private val state = mutableStateOf<DownloadState>(DownloadState.Idle) // 模型下载初始加载状态
    private var pipeline: Pipeline? = null // 渲染管线
    private var outcome: PoseDetector.Outcome? = null
    /**
     * The set is built once, on first access, from the items itemPool returns at that moment.
     */
    private val lazyIdSet: IntSet by lazy { // 类型为 1 的参数组件 id
        MutableIntSet().apply {
            itemPool.getItems().forEach {
                if(it.getKind() == 1) add(it.getId())
            }
        }
    }

    /**
     * Maps a body id to the option id selected while that body was current, with Int.MIN_VALUE
     * standing for no selection.
     */
    private val savedSelections = mutableIntIntMapOf() // 按实例保存的选中组件 id
    /**
     * Rises by one on every notifyChanged and is sent to the pipeline in getRenderParam.
     */
    private var selectionCount: Int = 0 // 参数变更计数
    /**
     * markActive does its work only the first time it sees an id, for as long as this object
     * lives.
     */
    private val visited = mutableIntSetOf() // 保存访问过的组件 id

    // 实例选择状态管理器
    private val tracker = ItemSelectionState().withListener(
        object: ItemSelectionState.Listener {
            // Opening the tracker hands this object to the pipeline as its config; closing it
            // calls start4.
            override fun onOpened(source: ItemSelectionState) { pipeline?.setConfig(this@SelectionViewModel) }
            override fun onClosed(source: ItemSelectionState) { pipeline?.start4() }
        }
    )

    override fun getItems(): List<ReshapeBody> { return tracker.getItems() }
    fun getItems2(): List<IntensityOption> { return itemPool.getItems() }
    fun isPending(): Boolean { return tracker.isExpanded }
    fun getSelectedValue(): Float { return selectedValue.floatValue }
    fun currentState(): DownloadState { return state.value }
    fun getSelected(): IntensityOption? { return selected.value }
    fun hasError(): Boolean { return tracker.canExpand }
    fun getResult(): PoseDetector.Outcome? { return outcome }
    fun getLazyIds(): IntSet { return lazyIdSet }
    fun hasPendingChanges(): Boolean { return tracker.isMultiple }

    /**
     * Every value change ends here, so selectionCount counts the changes sent to the pipeline.
     */
    fun notifyChanged() {
        selectionCount++
        pipeline?.release()
    }

    fun canApply(): Boolean { return valueStore.hasValuesIn(getIds()) }
    fun isLoadingState(): Boolean { return currentState() is DownloadState.DownloadFailed }
    fun isReadyState(): Boolean { return currentState() is DownloadState.Downloading }
    fun getSelectedValueOf(item: IntensityOption): Float { return valueStore.getValue(item.getId()) }
    fun isSelectable(item: IntensityOption): Boolean { return tracker.isCurrentSubitemSelected(item.getId()) }
    /**
     * countActiveSelection only ever returns 0 or 1.
     */
    fun isSelectionActive(): Boolean { return countActiveSelection() == 1 }

    fun removeSelected() { getSelected()?.let { valueStore.setPending(it.getId()) } }

    /**
     * Hands the pending state of the selected option to the renderer; with no bodies left, the
     * empty listener is told to exit.
     */
    fun applyCurrent() {
        getSelected()?.let {
            valueStore.takePendingState(it.getId())?.let { p -> pipeline?.setRenderer(p) }

            if(tracker.getItems().isEmpty()) { emptyListener?.onExit() }
        }
    }

    fun flush() { tracker.toggleExpanded() }

    /**
     * Each state the preparer reports is written to the observable state, and the final outcome is
     * cached for getResult.
     */
    suspend fun awaitResult(
        context: Context, launcher: ActivityResultLauncher<IntentSenderRequest>
    ): PoseDetector.Outcome? {
        val result = preparer.prepare(context, launcher) {
            e -> state.value = e
        }
        outcome = result

        return result
    }

    // 添加对外参数回调
    fun observe(bodyId: Int, cb: (Float) -> Unit) {
        callbacks[bodyId] = cb /* 绑定回调函数 */
        cb(valueStore.getValue(bodyId)) /* 初始同步 -- 回显初始参数设定 */
    }

    /**
     * The option is marked pending, its value is set from mapValue(0), and the pending state is
     * then passed to the renderer. adjustSelected changes nothing if the option is not selectable.
     */
    fun resetSelected() {
        getSelected()?.let {
            valueStore.setPending(it.getId())
            adjustSelected(0f)
            valueStore.takePendingState(it.getId())?.let { p -> pipeline?.setRenderer(p) }
        }
    }

    // 下载失败重试
    fun retryFailure() { preparer.retryFailureChoice() }

    // 设置渲染管线上下文
    fun setListener(pipeline: Pipeline) {
        // Passing the same pipeline again is a no-op; a new pipeline gets the config at once when
        // the tracker is already expanded.
        if(this.pipeline === pipeline) return
        this.pipeline = pipeline
        if (isPending()) pipeline.setConfig(this)
    }

    // 通知参数更改回调
    fun notifyCallbacks() {
        // The selected id goes first so selectedValue is updated, and the loop skips it so its
        // callback is not invoked twice.
        getSelected()?.let { notifyValue(it.getId()) } /* 通知选中组件最新参数 */
        callbacks.forEach { id, cb ->
            if(id != getSelected()?.getId()) cb(valueStore.getValue(id)) /* 遍历通知各个实例最新参数 */
        }
    }

    // 通知指定组件的最新参数
    fun notifyValue(id: Int) {
        val value = valueStore.getValue(id)
        if(getSelected()?.getId() == id) selectedValue.floatValue = value /* 更新组件参数内容 */
        callbacks[id]?.invoke(value)
    }

    fun removeCallback(bodyId: Int) { callbacks.remove(bodyId) } // 删除回调

    // 更新 id 回调参数
    private fun tryInvoke(id: Int?, block: () -> Boolean): Boolean {
        // block reports whether a value changed; on false nothing is notified. A null id notifies
        // every callback instead of one.
        if (!block()) return false
        id?.let { notifyValue(it) } ?: notifyCallbacks()
        notifyChanged()
        return true
    }

    // 更新选中组件内容
    fun setSelectionSafely(item: IntensityOption?, value: Float) {
        // Both writes happen inside one mutable snapshot, so observers see the option and its
        // value change together. If entering or applying fails, for example when check throws on a
        // conflicting apply, the outer catch writes both values directly.
        try {
            val snapshot = Snapshot.takeMutableSnapshot()
            try {
                snapshot.enter {
                    selected.value = item /* 更新选中组件状态 */
                    selectedValue.floatValue = value /* 更新组件参数内容 */
                }
            } catch (t: Throwable) {
                snapshot.dispose()
                throw t
            }

            try {
                snapshot.apply().check() /* 应用最新 */
            } finally {
                snapshot.dispose()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            selected.value = item /* 更新选中组件状态 */
            selectedValue.floatValue = value /* 更新组件参数内容 */
        }
    }

    /**
     * Swaps in the state for one param and returns the state it replaced.
     */
    override fun swapItem(subitemState: ReshapeParamSnapshot): ReshapeParamSnapshot {
        val id = subitemState.param
        val oState = valueStore.extractState(id)

        valueStore.applyParam(subitemState)
        notifyValue(id)
        notifyChanged()

        return oState
    }

    /**
     * When the latest body differs from the current one, valueStore switches to it and all
     * callbacks are resynced. An option that is no longer selectable is then deselected.
     */
    override fun updateItems(items: List<ReshapeBody>) {
        tracker.updateItems(items)

        tracker.getLatestItem()?.let {
            if(valueStore.currentId != it.poseIndex) {
                valueStore.setCurrentBodyId(it.poseIndex) /* 切换实例 */
                notifyCallbacks()
            }
        }

        notifyChanged()

        if(items.isEmpty()) emptyListener?.onExit()

        getSelected()?.let { if(!isSelectable(it)) selectItem(null) }
    }

    /**
     * Before switching, the current body's selection is saved. Example: body 1 with option 5
     * selected, then body 2 is added, so savedSelections[1] becomes 5. Re-adding body 1 later
     * restores option 5. A body never seen before keeps the current option. A saved Int.MIN_VALUE
     * matches no option, so the result is no selection.
     */
    override fun addItem(item: ReshapeBody) {
        if(item.poseIndex == valueStore.currentId) return

        val oScope = getSelected()?.getId() ?: Int.MIN_VALUE
        savedSelections.put(valueStore.currentId, oScope)
        tracker.addItem(item)

        valueStore.setCurrentBodyId(item.poseIndex) /* 切换实例 */

        val choose = if(savedSelections.containsKey(item.poseIndex)) {
            /* 如果存在则获取已有选择内容 */
            val sId = savedSelections.getOrDefault(item.poseIndex, Int.MIN_VALUE)
            val psi = getItems2().firstOrNull { it.getId() == sId } /* 获取当前项 */

            psi
        } else getSelected() /* 如果不存在则沿用之前选中项 */

        setSelectionSafely(choose, choose?.let { getSelectedValueOf(it) } ?: 0f) /* 更新选中组件及其参数 */
        notifyCallbacks()
    }

    fun getIds(): List<Int> { return tracker.getItems().map { it.poseIndex } }

    override fun getLatestItem(): ReshapeBody? { return tracker.getLatestItem() }

    /**
     * Replaces all values with the record and returns the previous full state.
     */
    override fun swapRecord(record: ReshapeAllParamSnapshot): ReshapeAllParamSnapshot {
        val oState = valueStore.toSnapshot() /* 获取当前状态 */
        valueStore.restore(record) /* 将历史状态恢复到当前位置 */

        notifyCallbacks()
        notifyChanged()

        return oState
    }

    /**
     * Landmarks are copied, so the render data does not share arrays with the poses.
     */
    override fun getSize(vtWidth: Int, vtHeight: Int): ReshapeOperate.ReshapeData {
        val snapshot = collectRenderables()

        return ReshapeOperate.ReshapeData(vtWidth, vtHeight, snapshot.map {
            val poseJoints = it.pose.landmarks

            ReshapeOperate.EffectData(it.pose.id, poseJoints.copyOf(poseJoints.size), ReshapeOperate.ConfigData.fromBodyShapingConfig(it.config))
        })
    }

    // 各个组件的倍率修正
    private fun applyWeights(config: BodyShapingConfig): BodyShapingConfig {
        // Multiplies the strength at each weighted key in place. Example: a strength of 1.0 at key
        // 8 becomes 0.7 and at key 6 becomes 0.4. The same config object is returned.
        weights.forEach { key, value ->
            ConfigFactory.setStrength(
                config, key, ConfigFactory.strengthAt(config, key) * value
            )
        }

        return config
    }

    // 用于用户触达时立刻标记
    fun markActive(item: IntensityOption) {
        // MutableIntSet.add returns false when the id is already present.
        if(!visited.add(item.getId())) return

        when(item.getKind()) {
            1 -> {
                valueStore.setPending(item.getId())

                // Kind 1 options get their effect value when first touched. The pending state is
                // always taken but reaches the renderer only if the value changed.
                val changed = tryInvoke(item.getId()) {
                    valueStore.setValue(item.getId(), item.getEffect())
                }

                valueStore.takePendingState(item.getId())?.let { p -> if (changed) pipeline?.setRenderer(p) }
            }
        }
    }

    /**
     * Bodies with an invalid pose reference, or whose weighted config is invalid, are left out.
     */
    fun collectRenderables(): List<BodyShapingEffect> {
        val out = ArrayList<BodyShapingEffect>()
        val poses = getItems()

        for(pose in poses) {
            if (!pose.poseRef.isValid()) continue

            val config = applyWeights(valueStore.buildParams(pose.poseIndex)) /* 获取最终参数 */

            if(!ConfigFactory.isValid(config)) continue

            out.add(BodyShapingEffect(BodyPose(pose.poseRef.getLandmarks(), pose.poseIndex), config))
        }

        return out
    }

    fun dispose() { preparer.cancelPendingAction() }

    // 更新当前单个组件参数
    fun adjustSelected(value: Float) {
        // Only a selectable option is changed, and the raw value is converted through mapValue
        // before it is stored.
        getSelected()?.takeIf(::isSelectable)?.let { item ->
            tryInvoke(item.getId()) { valueStore.setValue(item.getId(), item.mapValue(value)) }
        }
    }

    // 切换选中组件
    fun selectItem(item: IntensityOption?) {
        // Returns when a non-null option cannot be selected, or when the option is already the
        // selected one.
        if(item != null && !isSelectable(item) || item == getSelected()) return

        if(item == null) {
            setSelectionSafely(
                null, 0f
            )

            // Deselecting also resets the stored values through clearSelection.
            clearSelection()
        } else {
            markActive(item)
            setSelectionSafely(item, getSelectedValueOf(item))
        }
    }

    // 重置数据源内容
    fun clearSelection() {
        // The snapshot is taken before the reset, so the pipeline receives the state that existed
        // before it. If resetTarget reports false, nothing is notified.
        val snapshot = valueStore.toSnapshot()
        if (!valueStore.resetTarget()) return
        notifyCallbacks()
        notifyChanged()

        pipeline?.setListener2(snapshot)
    }

    private fun countActiveSelection(): Int {
        if (getLazyIds().isEmpty()) return 0 /* 快速路径 -- 没有参与优化的组件 */
        var active = 0
        // forEachValue gives each instance's non-zero values, an instance's own value hiding the
        // global one for that key; any kind 1 value among them counts.
        valueStore.forEachValue(getIds()) { _, key, _ -> if (getLazyIds().contains(key)) active = 1 }

        return active
    }

    fun finish() { preparer.cancelFailureChoice() }

    /**
     * Passes selectionCount along with the effects, so each render parameter carries the change
     * count.
     */
    override fun getRenderParam(vtWidth: Int, vtHeight: Int): ReshapeRenderParam {
        return ReshapeRenderParam(
            vtWidth, vtHeight, collectRenderables(), selectionCount
        )
    }
}

/** The reshape page's selection model, kept across recompositions; [emptyListener] is told when no body is left. */
@Composable
fun rememberSelectionViewModel(emptyListener: EmptyListener?): SelectionViewModel =
    remember(emptyListener) { SelectionViewModel(emptyListener) }
