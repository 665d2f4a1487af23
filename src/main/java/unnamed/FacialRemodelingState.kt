/*
 * Holds the state of a facial remodeling screen: category tabs, the item list of each category,
 * the selected item, slider value and range, and the detected faces, all as Compose state the UI
 * reads. Every effect level is read from and written through effectController, a LevelSelector
 * that knows the current face count, and the cached PhotoItemState lists are re-synced from it by
 * refreshItems or refreshLevel. A slider drag runs prepareState on touch start, applyEffectLevel
 * for each user value, then takePending and notifyEffect on touch end. Level changes reach the
 * FacialSession renderer, and the load and save suspend functions switch to
 * Dispatchers.Main.immediate before touching any state.
 */
package unnamed

import androidx.collection.IntFloatMap
import androidx.collection.IntObjectMap
import androidx.collection.IntSet
import androidx.collection.MutableIntObjectMap
import androidx.collection.MutableIntSet
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.ralbenex.bodybeautify.controller.facialremodeling.FacialRemodelingDispatcher

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.withContext

class FacialRemodelingState : LevelEventSource.LevelListener, ItemContainer, FaceListener, FloatMapStore {

    private var callback: FaceTipCallback? = null
    val types: List<CategoryItem> = BeautifyFunctionsKt.getBeautifyFunctions()
    val controller = FacialRemodelingDispatcher()
    /**
     * The lambda is read on each call, so the selector always sees the live size of faces rather
     * than a copy taken at construction.
     */
    private val effectController = LevelSelector { faces.size }
    var isSkinTabSelected by mutableStateOf(false)
        private set
    var isStrengthAboveHalf by mutableStateOf(false)
        private set

    private var renderer: FacialSession? = null
    var selectedIndex = 0
    var categoryType by mutableIntStateOf(0)
        private set
    private var initialized = false
    /**
     * Stays false until the first face detection result is handled, so applyEffectLevel does not
     * show a no-face tip before detection has reported.
     */
    private var listLoaded = false

    private val reporter by lazy {
        DeduplicatingDispatcher(BeautyFaceTracker::recordFeatureUse)
    }
    /**
     * Calls getItemsForType for every category first, so VIP data types are collected from all
     * lists and not only from tabs already opened. Being lazy, the set is fixed after the first
     * read.
     */
    val vipTypes: IntSet by lazy {
        types.forEach { getItemsForType(it.type) }
        val set = MutableIntSet()
        levelCache.forEachValue { list ->
            list.forEach { item ->
                if (item.isVip) set.add(item.dataType)
            }
        }
        set
    }
    /**
     * 是否正在加载中
     */
    var isLoading by mutableStateOf(false)
        private set
    /**
     * Must be initialized before categoryItems below, because that initializer calls
     * getItemsForType, which writes into this map. Each list is built once and its PhotoItemState
     * objects are then updated in place.
     */
    private val levelCache = MutableIntObjectMap<List<PhotoItemState>>()
    var categoryItems by mutableStateOf(getItemsForType())
        private set
    /**
     * Throws if the first category yields an empty list.
     */
    var currentItem by mutableStateOf(categoryItems.first())
        private set
    var currentValue by mutableFloatStateOf(currentItem.data.getLevel())
        private set
    var sliderRange by mutableStateOf(createSliderRange(currentItem))
        private set
    private val faces: SnapshotStateList<FuFace> = mutableStateListOf<FuFace>()
    /**
     * Recomputed when faces or categoryType change, and hidden on the skin tab (type 4) even with
     * several faces.
     */
    val isShowFaceSelector by derivedStateOf {
        faces.size > 1 && categoryType != 4
    }
    private var selectedFace: FuFace? = null
    var isFaceSelectMode by mutableStateOf(false)
        private set

    val isNotFaceSelectMode: Boolean get() = !isFaceSelectMode

    override fun isFixed(index: Int) = effectController.isFixed(index)

    override fun onFacesDetected(list: List<FuFace>) {
        (Dispatchers.Main.asExecutor()).execute {
            faces.clear()
            faces += BlockGrouper.groupByCenter(list)

            // The empty test uses the raw list, while the too-many test uses the grouped faces
            // through canAddMoreFaces. For example, five grouped faces give faces.size 5, so the
            // too-many tip shows.
            if (list.isEmpty())
                callback?.showNoFaceTip()
            else if (!canAddMoreFaces)
                callback?.showTooMuchFaceTip()
            listLoaded = true
        }
    }


    override fun forEachLevel(
        index: Int,
        function: (`object`: Int, value: Float) -> Unit
    ) = effectController.forEachLevel(index, function)

    override fun matchesLevel(index: Int, level: Float): Boolean {
        return effectController.matchesLevel(index, level)
    }

    /**
     * Writes the level into currentItem's data, not into an item looked up by dataType. The last
     * argument passed on is true only when the selected face index is -1.
     */
    fun applyEffectLevel(dataType: Int, value: Float) {
        currentItem.data.setLevel(value)
        currentItem.refreshSupported()
        notifyRenderer(
            effectController.getLevelsForIndex(
                dataType,
                value,
                effectController.getSelectedIndex() == -1
            )
        )
        // The no-face tip shows only after detection has reported at least once and still found
        // nothing.
        if (listLoaded) {
            if (faces.isEmpty())
                callback?.showNoFaceTip()
        }
    }

    private fun notifyRenderer(list: List<LevelEntry>) {
        renderer?.onLevelsChanged(list)
    }

    override fun getItems(): List<FuFace> {
        return faces
    }

    override fun getCurrentIndex(): Int {
        return effectController.getCurrentIndex()
    }

    override fun getValueForKey(key: Long): Float {
        return effectController.getValueForKey(key)
    }

    val isDirty: Boolean
        get() = effectController.needsRefresh()

    override fun needsRefresh(): Boolean {
        return effectController.needsRefresh()
    }

    override fun getCurrent(): FuFace? {
        return selectedFace
    }

    override fun addItem(face: FuFace) {
        // Picking the face that is already selected is a no-op, so the renderer is not notified
        // again.
        if (face.faceIndex == effectController.getSelectedIndex()) {
            return
        }
        effectController.setSelectedIndex(face.faceIndex)
        selectedFace = face
        renderer?.onLevelChanged(face.packFaceLevel(Int.MAX_VALUE))
        Logger3.whenEnabled {
            Logger3.log(
                "FacialRemodelingState",
                "Selected face index: ${face.faceIndex}",
                effectController.getLevelAtIndex(1)
            )
        }
        // Each cached item re-reads its level from effectController after the selected index
        // changed, without resetting item resources.
        refreshItems(resetResource = false)
    }

    val currentDataType get() = currentItem.dataType

    fun setRenderer(renderer: FacialSession) {
        this.renderer = renderer
        // Right after attaching, the renderer gets the key packed from -1 and Int.MAX_VALUE, the
        // same key saveAll sends.
        renderer.onLevelChanged(PackedKey.pack(-1, Int.MAX_VALUE))
    }

    fun setCallback(callback: FaceTipCallback) {
        this.callback = callback
    }

    /**
     * The finally block makes takePending run even if block throws, so the state opened by
     * prepareState is always consumed. A non-null result is bound to the renderer.
     */
    private inline fun <T> runWithSnapshot(dataType: Int, block: () -> T): T {
        effectController.prepareState(dataType)
        try {
            return block()
        } finally {
            notifyEffect(level = effectController.takePending(dataType))
        }
    }

    fun getItemsForType(itemType: Int = categoryType): List<PhotoItemState> {
        // Each category list is built on first request only. Later calls return the same list
        // instance, which refreshCategoryItems compares by identity.
        return levelCache.getOrPut(itemType) { createCategoryItems(itemType) }
    }

    private fun createCategoryItems(itemType: Int): List<PhotoItemState> {

        // Only types 0 to 5 are accepted; any other value goes to Preconditions.failWithMessage.
        val effect = when (itemType) {
            0 -> FaceEffect()
            1 -> EyeEffect()
            2 -> NoseFuEffectProvider()
            3 -> EffectListProvider2()
            4 -> SkinEffect()
            5 -> EffectListProvider()
            else -> Preconditions.failWithMessage("Unsupported category type: ", itemType)
        }

        return effect.items.map {
            // Each item is seeded with the current level for its dataType before it is wrapped, so
            // a newly built list matches effectController.
            it.data.setLevel(effectController.getLevelAtIndex(it.dataType))
            PhotoItemState(
                index = it.nameId,
                count = it.imageId,
                data = it.data,
                isVip = it.isVip(),
                dataType = it.dataType,
                initialTipVisible = false
            )
        }
    }

    fun FuFace.packFaceLevel(level: Int): Long {
        return PackedKey.pack(faceIndex, level)
    }

    /**
     * Returns false on null, which lets onSliderTouchEnd skip notifyDataChanged when no pending
     * snapshot came back.
     */
    private fun notifyEffect(level: LevelSnapshot?): Boolean {
        if (level == null) return false
        renderer?.bindKey(wrapSnapshot(level))
        return true
    }

    private fun wrapSnapshot(snapshot: LevelSnapshot): KeyedTask {
        return KeyedStateHandler(snapshot)
    }

    fun selectDefaultType() {

        // Closes the reset dialog that clickResetEffect opened.
        isLoading = false

        val face = types.first { it.type == 0 }
        // onCategorySelected returns early when type 0 is already shown, so the first item is
        // selected explicitly on the next line either way.
        onCategorySelected(face)
        selectItem(categoryItems.first(), false)
        // The levels are captured before refreshItems runs, then sent after renderer.onReset, so
        // the renderer gets them after its reset. postNotify(1) is then followed by postNotify(2).
        val levels = effectController.getAllLevels()
        refreshItems(resetResource = true)
        renderer?.onReset()
        renderer?.onLevelsChanged(levels)
        controller.postNotify(1)
        notifyDataChanged()
    }

    fun clickResetEffect() {
        isLoading = true
    }

    fun dismissResetEffectDialog() {
        isLoading = false
    }

    fun onCategorySelected(item: CategoryItem) {
        // Choosing the tab already shown does nothing, which also stops the skin click from being
        // reported twice.
        if (item.type == categoryType) return
        if (item.type == 4) {
            // The skin tab is refused while face select mode is on, and only a tip is shown.
            if (isFaceSelectMode) {
                callback?.showDisableSkinTip()
                return
            }
            reportClick("面部重塑-美肤")
        }
        categoryType = item.type
        refreshCategoryItems()
    }

    fun onEffectSelected(item: PhotoItemState) {
        if (item.dataType == currentDataType) return
        selectItem(item, true)
    }

    private fun refreshCategoryItems() {
        val items = getItemsForType()
        // Identity check: if the cache returns the list already shown, the selection is kept
        // instead of jumping back to the first item.
        if (items === categoryItems) return
        applyCategoryItems(items)
    }

    private fun updateSkinFlag() {
        // The flag is true only on the top device level (4) and when the current item's dataType is
        // 1.
        isSkinTabSelected = if (DeviceInfo.level >= 4) currentDataType == 1 else false
    }

    private fun syncSliderState() {
        sliderRange = createSliderRange(currentItem)
        currentValue = currentItem.data.getLevel()
    }

    private fun selectItem(item: PhotoItemState, notifyFace: Boolean) {
        // currentItem must be set first, because applyEffectLevel below writes into currentItem's
        // data.
        currentItem = item
        if (notifyFace) {
            val wasInitialized = item.tryStart()
            // Only a user pick (notifyFace) whose tryStart returns true on a VIP item applies a
            // starting level. A stored level of 0 becomes 0.25, and any other value, such as 0.3,
            // becomes 0.75.
            if (wasInitialized && item.isVip) {
                val newLevel = when (item.data.getLevel() == 0f) {
                    true -> 0.25f
                    else -> 0.75f
                }
                val dataType = item.dataType
                effectController.prepareState(dataType)
                try {
                    applyEffectLevel(
                        item.dataType,
                        newLevel
                    )
                } finally {
                    notifyEffect(level = effectController.takePending(dataType))
                }
                notifyDataChanged()
            }
        }
        // Run after any starting level is applied, so the skin flag and slider reflect the final
        // item and value.
        updateSkinFlag()
        syncSliderState()
    }

    private fun applyCategoryItems(items: List<PhotoItemState>) {
        categoryItems = items
        selectItem(items.first(), false)
    }

    private fun notifyDataChanged() {
        controller.postNotify(2)
    }

    fun onSliderTouchStart(sliderState: SliderScope) {
        // Opens the pending state that onSliderTouchEnd later takes for the same dataType.
        effectController.prepareState(currentItem.dataType)
    }

    fun onSliderValueChange(sliderState: SliderScope, value: Float, fromUser: Boolean) {
        // The displayed value always follows the slider, but levels are written only for user
        // changes, so programmatic updates do not feed back into effectController.
        currentValue = value
        if (fromUser) {
            applyEffectLevel(currentItem.dataType, value)
        }
    }

    fun onSliderTouchEnd(sliderState: SliderScope) {
        val level = effectController.takePending(currentItem.dataType)
        Logger3.whenEnabled {
            Logger3.log(
                "FacialRemodelingState",
                "Slider touch end for effect ${currentItem.dataType}, snapshot changed: ${level != null}",
                level
            )
        }
        // The data-changed notification is posted only when the drag left a pending snapshot.
        if (notifyEffect(level)) {
            notifyDataChanged()
        }
    }

    override suspend fun loadEntry(faceIndex: Int): LevelSnapshot {
        // Main.immediate runs inline when already on the main thread and dispatches otherwise.
        return withContext(Dispatchers.Main.immediate) {
            effectController.getLevelState(faceIndex)
        }
    }

    override suspend fun saveEntry(entry: LevelSnapshot) {
        withContext(Dispatchers.Main.immediate) {
            effectController.applyState(entry)
            // Unlike packFaceLevel, Int.MAX_VALUE goes first here and the effect column second.
            val packed = PackedKey.pack(Int.MAX_VALUE, entry.column)
            // Only items matching entry.column are refreshed, and the slider too if that column is
            // the current item's.
            refreshLevel(entry.column)
            renderer?.onLevelChanged(packed)
            notifyDataChanged()
            Logger3.whenEnabled {
                Logger3.log(
                    "FacialRemodelingState",
                    "Applied single effect snapshot for effect ${entry.column}, new level: ${
                        effectController.getLevelAtIndex(
                            entry.column
                        )
                    }",
                    entry,
                    effectController.getLevelState(entry.column)
                )
            }
        }
    }

    override suspend fun loadAll(): IntObjectMap<IntFloatMap> {
        return withContext(Dispatchers.Main.immediate) {
            effectController.getAllLevelMaps()
        }
    }

    override suspend fun saveAll(maps: IntObjectMap<IntFloatMap>) {
        withContext(Dispatchers.Main.immediate) {
            // After a full map is applied, every cached item is refreshed without resetting
            // resources, then the renderer gets the key packed from -1 and Int.MAX_VALUE.
            effectController.applyLevelMaps(maps)
            val packed = PackedKey.pack(-1, Int.MAX_VALUE)
            refreshItems(false)
            renderer?.onLevelChanged(packed)
            notifyDataChanged()
        }
    }

    private fun refreshLevel(effectIndex: Int) {
        // Index 1000 is the one onSkinSegmentationSwitchChanged writes. It drives isStrengthAboveHalf instead of
        // any list item: a level of 0.5 gives true, and 0.49 gives false.
        if (effectIndex == 1000) {
            isStrengthAboveHalf = effectController.getLevelAtIndex(1000) >= 0.5f
        } else {
            // A dataType can appear in more than one cached category list, so every list is
            // scanned instead of only the visible one.
            levelCache.forEachValue { list ->
                list.forEach {
                    if (it.dataType == effectIndex) {
                        it.data.setLevel(effectController.getLevelAtIndex(effectIndex))
                        it.refreshSupported()
                    }
                }
            }
        }
        // The slider is re-synced only when the changed effect is the one on screen.
        if (currentDataType == effectIndex) {
            syncSliderState()
        }
    }

    private fun refreshItems(resetResource: Boolean) {
        levelCache.forEachValue { list ->
            list.forEach {
                it.data.setLevel(effectController.getLevelAtIndex(it.dataType))
                // Only selectDefaultType passes true; face changes and loads keep item resources.
                if (resetResource) {
                    it.reset()
                }
                it.refreshSupported()
            }
        }
        // Index 1000 is re-read on every full refresh, so the skin segmentation flag follows loads
        // and face changes.
        isStrengthAboveHalf = effectController.getLevelAtIndex(1000) >= 0.5f
        syncSliderState()
    }

    private fun createSliderRange(item: Selectable): FacialRemodelingSliderParam {
        // An item whose default level is 0 gets a one-sided 0 to 100 range without an origin
        // (NaN). Any other default gets a two-sided range from -100 to 100 with its origin at 0.5.
        return if (item.data.getDefaultLevel() == 0f) {
            FacialRemodelingSliderParam(
                fromRange = 0f..1.0f,
                toRange = 0f..100f,
                origin = Float.NaN
            )
        } else {
            FacialRemodelingSliderParam(
                fromRange = 0f..1f,
                toRange = -100f..100f,
                origin = 0.5f
            )
        }
    }

    fun onToggleSelectFaceButtonChange() {
        val prev = isFaceSelectMode
        val next = !prev
        // Entering select mode is refused when five or more faces are present; leaving is always
        // allowed.
        if (!prev && !canAddMoreFaces) {
            callback?.showTooMuchFaceTip()
            return
        }
        isFaceSelectMode = next
        // Leaving select mode clears the renderer and the selected index, then reloads item levels
        // for the no-face state.
        if (!next) {
            renderer?.onClear()
            effectController.clearSelectedIndex()
            refreshItems(resetResource = false)
        } else {
            reportClick("面部重塑-选人脸")
            val prevFace = selectedFace
            val shouldShow = prevFace == null
            // Falls back to the first detected face only when none was picked before; with no
            // faces the index becomes -1.
            if (shouldShow) {
                selectedFace = faces.firstOrNull()
            }
            val selected = selectedFace
            val index = selected?.faceIndex ?: -1
            effectController.setSelectedIndex(index)
            val realFace = index != -1
            if (AppFeatures.isInitialized() && !realFace) {
                ErrorReporter4.report("selectedFace should not be null when start face select")
                return
            }
            if (selected != null) {
                // Only a newly defaulted face sends its packed key, because a face kept from
                // before was already sent by addItem.
                if (shouldShow) {
                    val packed = selected.packFaceLevel(Int.MAX_VALUE)
                    renderer?.onLevelChanged(packed)
                }
                // Registers this object, as ItemContainer, with the renderer before item levels
                // are refreshed.
                renderer?.bindItems(this)
                refreshItems(resetResource = false)
            }
        }
    }

    /**
     * 仅首次调用时返回是否还能添加人脸，之后恒为 false
     */
    fun needShowSelectFaceTip(): Boolean {
        if (initialized) return false
        initialized = true
        // Reflects the face count at the time of the first call only.
        return canAddMoreFaces
    }

    /**
     * 是否包含 VIP
     */
    fun hasVipSelected(): Boolean {
        // The first call builds every category list through the lazy vipTypes.
        return effectController.hasLevelMatching { vipTypes.contains(it) }
    }

    val canAddMoreFaces: Boolean get() {
        // With a limit of 5, four faces give true and five give false.
        return faces.size < 5
    }

    fun reportClick(msg: String) {
        // Goes through the lazily created reporter, which wraps
        // BeautyFaceTracker::recordFeatureUse.
        reporter.emitIfNew(msg)
    }

    fun onSkinSegmentationSwitchChanged(newValue: Boolean) {
        effectController.prepareState(1000)
        try {
            // The flag is set from the switch at once; refreshItems and refreshLevel later
            // re-derive it from the stored level at index 1000.
            isStrengthAboveHalf = newValue
            // The switch maps to the extremes: on writes 1.0 and off writes 0.0. The last argument
            // is false here, unlike in applyEffectLevel.
            val finalStrength = if (newValue) 1.0f else 0.0f
            notifyRenderer(
                effectController.getLevelsForIndex(
                    1000,
                    finalStrength,
                    false
                )
            )
        } finally {
            // As in runWithSnapshot, the pending state is taken even if notifying the renderer
            // throws. No data-changed notification is posted here.
            notifyEffect(level = effectController.takePending(1000))
        }
    }

}
