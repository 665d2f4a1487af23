/*
 * Holds the Compose state of an art-effect panel: the effect groups, the chosen group and item, a
 * collection tip flag and a lazily built renderer. selectGroup and selectItem move the open and
 * hover flags from the old choice to the new one. With a coroutine scope, selectItem also finds
 * the item's group and scrolls its list. refreshSelection re-applies the current item using the
 * stored coroutineScope. switchToGroup uses layerInfo to pick a group or item and clears it once
 * that lookup ends, fails or finds nothing.
 */
package com.ralbenex.photoeraser.controller.arteffect

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Density
import com.ralbenex.commont.utils.ScrollUtils
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import unnamed.AiConfig
import unnamed.AppFeatures
import unnamed.ArtEffectTokens
import unnamed.BaseCollectionController
import unnamed.CacheBitmapResolver
import unnamed.CachedImageLoader
import unnamed.CollectionSelectionState
import unnamed.EffectPanelState
import unnamed.EmptyEffect
import unnamed.FaceBeautyFilter2
import unnamed.FilterKey
import unnamed.LogUtils2
import unnamed.OrgDrawProxyView
import unnamed.RevisionFlow
import unnamed.SliderScope

/**
 * Delegating Density to the context's density lets toPx calls here convert layoutMetrics
 * dimensions without a composition.
 */
class ArtEffectState(
    val context: Context,
    val editor: OrgDrawProxyView,
    var layerInfo: FilterKey?
) : Density by Density(context) {

    internal val layoutMetrics = ArtEffectTokens()

    /**
     * Kept as Compose state so composables that read it, directly or through isBusy, recompose
     * when it changes.
     */
    internal var busy by mutableStateOf(false)

    /**
     * Built only when artEffectRenderer is first used, with teeth whitening turned on and face
     * detection turned off.
     */
    private val layoutConfig by lazy {
        FaceBeautyFilter2().also {
            it.setTeethWhitening(true)
            it.setFaceDetectionEnabled(false)
        }
    }

    /**
     * 从编辑器缓存中取出共享的离屏 GL 辅助对象，不存在时创建并存入
     */
    private val glSurfaceHelper: OffScreenGLSurfaceHelper
        get() {
            // The key is the helper's class name, so states sharing one editor also share one
            // helper through its cacheMap.
            val key = OffScreenGLSurfaceHelper::class.java.name
            return if (editor.cacheMap.containsKey(key)) {
                val cached = editor.cacheMap.get(key)
                if (cached is OffScreenGLSurfaceHelper) {
                    cached
                } else {
                    // A different object under the key is reported and left in place, and a new
                    // helper is returned without being stored.
                    AppFeatures.reportException(
                        RuntimeException(
                            "key{$key} 重复了！ 需要的的是 ${OffScreenGLSurfaceHelper::class.java.canonicalName} ,发现的是 $cached"
                        )
                    )
                    OffScreenGLSurfaceHelper()
                }
            } else {
                OffScreenGLSurfaceHelper().also { editor.cacheMap.put(1, key, it) }
            }
        }

    /**
     * If the editor has no current drawable, the renderer is created with a null bitmap.
     */
    val artEffectRenderer by lazy {
        CachedImageLoader.create(
            context,
            editor.getCurrentDrawable()?.let { CacheBitmapResolver.toBitmap(it) },
            layoutConfig,
            glSurfaceHelper
        )
    }

    internal var scrollOffset: Float = layoutMetrics.panelWidth.toPx()

    /**
     * Must not be empty: the selectedGroup initialiser and init both call first().
     */
    val effectGroups = EffectPanelState.getClassifications()

    /**
     * refreshSelection does nothing while this is null.
     */
    internal var coroutineScope: CoroutineScope? = null

    internal var selectedGroup: EffectPanelState by mutableStateOf(effectGroups.first())

    internal var selectedItem: CollectionSelectionState? by mutableStateOf(null)

    internal var onEffectChanged: SliderScope? = null

    internal var onStateChanged: SliderScope? = null

    internal val collectionTip = CollectionTipState()

    /**
     * Starts as EmptyEffect(false) until selectItem emits a real item or EmptyEffect(isSilence).
     */
    internal val selectedItemFlow by lazy { MutableStateFlow<CollectionSelectionState>(EmptyEffect(false)) }

    internal val lazyState by lazy { RevisionFlow() }

    init {
        // Opens the first group's panel so its flag matches the initial selectedGroup.
        effectGroups.first().isPanelOpen = true
    }

    /**
     * The tip flag is read from AiConfig on first access and is then held as Compose state.
     */
    class CollectionTipState {
        val key = "collection_tip_art_effect"

        private val tipState by lazy {
            mutableStateOf(AiConfig.isNewFunction(key))
        }

        fun isShowing(state: State<Boolean>): Boolean {
            return tipState.value
        }

        fun shouldShow(uv: BaseCollectionController, state: State<Boolean>): Boolean {
            return uv.shouldShowTip()
        }

        /**
         * Clears the stored flag only while the tip is showing, so repeated calls change nothing
         * but still return true.
         */
        fun dismiss(): Boolean {
            if (tipState.value) {
                AiConfig.clearNewFunction(key)
                tipState.value = false
            }
            return true
        }
    }

    fun release() {

    }

    /**
     * 切换到指定组
     */
    internal fun selectGroup(group: EffectPanelState) {
        val oldGroup = selectedGroup
        // Returning early on the same group keeps its panel open instead of closing and reopening
        // it.
        if (oldGroup == group) return
        oldGroup.isPanelOpen = false

        group.isPanelOpen = true
        selectedGroup = group
    }

    /**
     * 选择指定的效果项
     * 可以选择其他组的效果项
     */
    internal fun selectItem(
        od: CollectionSelectionState?,
        isSilence: Boolean = true,
        isManual: Boolean = false,
        foci: Int = Int.MIN_VALUE,
        coroutineScope: CoroutineScope? = null
    ) {

        val oldEffect = selectedItem

        // Picking the current item again changes no flags and emits nothing to selectedItemFlow.
        if (oldEffect == od) return
        oldEffect?.isHovered = false
        od?.isHovered = true

        // The new item's isDragging takes isSilence and its isSelecting takes isManual.
        od?.isDragging = isSilence
        od?.isSelecting = isManual

        this.selectedItem = od
        selectedItemFlow.value = od ?: EmptyEffect(isSilence)

        // Without a scope or an item, only the flags and the flow are updated.
        if (coroutineScope == null || od == null) {
            return
        }

        try {
            val group = findGroupFor(od)

            LogUtils2.log(
                group,
                od.selectedIndex,
                od.startValue,
                od.maxCount,
                isManual
            )

            // This assigns selectedGroup directly, so the isPanelOpen flags are not switched the
            // way selectGroup switches them.
            selectedGroup = group

            // For a pick that is not manual, the group applies the filter itself and no scrolling
            // runs.
            if (isManual.not()) {
                group.selectFilter(od, coroutineScope, true)
                return
            }

            val adapter = group.controller

            // 当前第一个为特殊图标
            val isFirstItemSpecial = !group.hasNoSelectedEffect()

            val listState = group.adapterState

            // Int.MIN_VALUE means no index was given. For example, an item at position 5 gives 5,
            // and an item missing from filterList gives -1, which ends the call.
            val foci1 = if (foci == Int.MIN_VALUE) {
                group.filterList.indexOf(od)
            } else {
                foci
            }

            if (foci1 < 0) return

            // 如果已经选择了第0个项目
            // 就需要取消选择滚动到指定位置
            if (isFirstItemSpecial) group.selectEffectIndex(-1)

            // The two launches run at the same time. When the special first item was just
            // deselected, the centring scroll waits 100 ms after the reset to position 0.
            coroutineScope.launch {
                adapter.getListState()?.let { ScrollUtils.scrollToItem(it, 0) }
            }

            coroutineScope.launch {
                if (isFirstItemSpecial) delay(100L)
                listState.animateScrollToCenterItem2(foci1)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * A pick from the panel: it goes to the history ([selectItem]'s isSilence), and [isAppendIndex]
     * marks a pick from the flat (favourites) list at [index].
     */
    internal fun selectWithDefaults(
        item: CollectionSelectionState?,
        isAppendIndex: Boolean = false,
        index: Int = Int.MIN_VALUE,
        coroutineScope: CoroutineScope? = null
    ) = selectItem(item, true, isAppendIndex, index, coroutineScope)

    /**
     * 刷新选择状态
     */
    internal fun refreshSelection() {
        val selected = selectedItem ?: return
        val coroutineScope = coroutineScope ?: return


        try {
            val group = this.findGroupFor(selected)

            var triggerScroll = false

            // A change of group also forces the delayed path below.
            if (group != selectedGroup) {
                this.selectGroup(group)
                // 选中了其他组件
                triggerScroll = true
            }

            // 是否滚动到选中项
            val scrollToItem = selected.isSelecting

            // 是否选中了其他无效效果组
            val isOtherNoEffect = group.hasNoSelectedEffect()


            // 需要更新滚动状态
            // 1.从禁滚动切换到滚动
            // 2.从滚动切换到禁止滚动
            if (scrollToItem != isOtherNoEffect) {
                triggerScroll = true
            }

            if (scrollToItem) {

                val listState = group.adapterState

                val position = group.filterList.indexOf(selected)

                // The group's selection is reset before the position check, so it is reset even
                // when the item is not in filterList.
                group.selectEffectIndex(-1)

                if (position < 0) {
                    return
                }

                coroutineScope.launch {
                    if (triggerScroll) {
                        delay(100L)
                    }
                    listState.animateScrollToItemCenterEx(
                        position,
                        16f
                    )
                }

            } else {

                if (triggerScroll) {
                    // After a group switch, index 0 is selected at once and the filter is applied
                    // 100 ms later. Otherwise the filter is applied immediately.
                    group.selectEffectIndex(0)
                    coroutineScope.launch {
                        delay(100)
                        group.selectFilter(selected, coroutineScope, true)
                    }
                } else {
                    group.selectFilter(selected, coroutineScope, true)
                }
            }

        } catch (e: Exception) {
        }
    }

    /**
     * 查找效果项所在的组
     *
     * @param od 效果项
     * @return 所在的组，未找到时返回第一组
     */
    internal fun findGroupFor(
        od: CollectionSelectionState
    ): EffectPanelState {
        // Falls back to the first group, so the result is never null even when no group contains
        // the item's packed value.
        return effectGroups.firstOrNull {
            it.containsEffect(od.collection.packedSize.packed)
        } ?: effectGroups.first()
    }

    internal fun isBusy() = busy

    /** Height (px) the portrait panel takes above the page's bottom: the item row over the bottom bar. */
    internal fun panelHeight(): Float = (layoutMetrics.panelHeight + layoutMetrics.barHeight).toPx()

    /**
     * Despite its name, it returns a colour: the tertiary colour when selected, the dimmed colour
     * otherwise.
     */
    internal fun getMetricSize(
        isSelected: Boolean
    ): Color {
        return if (isSelected) {
            layoutMetrics.tertiaryColor
        } else {
            layoutMetrics.dimmedColor
        }
    }

    /**
     * Returns a Result. With no layerInfo it succeeds without doing anything.
     */
    internal suspend fun switchToGroup(
        group: EffectPanelState
    ) = runCatching {

        val keyInfo = layerInfo ?: return@runCatching

        // When filterType does not match this group's count, it switches to the matching group and
        // keeps layerInfo, so a later call with that group can go on to find the effect.
        if (keyInfo.filterType != group.getFilterCount()) {

            val targetGroup =
                effectGroups.firstOrNull { it.getFilterCount() == keyInfo.filterType }
            if (targetGroup == null) {
                layerInfo = null
                return@runCatching
            }
            selectGroup(targetGroup)
            return@runCatching
        }

        val effect = group.findEffectResult(keyInfo.packed)
        if (effect == null) {
            layerInfo = null
            return@runCatching
        }

        // 切换到效果项目对应的组
        if (!effect.group.isExpanded()) {
            selectGroup(group)
        }

        // coroutineScope waits for the scroll launches started by selectItem before layerInfo is
        // cleared.
        kotlinx.coroutines.coroutineScope {
            selectItem(effect.filter, true, false, coroutineScope = this)
        }

        layerInfo = null
    }.onFailure {
        layerInfo = null
    }
}
