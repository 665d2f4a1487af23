/*
 * Holds the state of a localized adjustment panel: the active tab and selection tool, colour
 * choices, sliders and the enabled flag. It ties these to a mask helper (`renderer`), an
 * auto-select controller built on first use, a preset factory created on first use, and a render
 * delegate supplied through setEditorProvider. onTouchEvent and drawContent send events and
 * drawing to either the auto-select handler or the mask helper, depending on the tab and the edit
 * state. Parameter edits in the PresetRepository reach the delegate through applyEditResult,
 * applyPresetData or setColorValue. saveState takes snapshots, isStateChanged compares against
 * them, and restoreState or applyConfig replay them through applyShapeSelection followed by
 * applyAdjustData, which reloads the cached mask.
 */
package com.ralbenex.newphotofix.ui.controller.adjust

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.newphotofix.R
import com.ralbenex.newphotofix.controller.adjust.mask.ShapeMask
import com.ralbenex.newphotofix.controller.adjust.presets.PresetsFactory
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AdjustControllerBuilder
import unnamed.AdjustPresetData
import unnamed.AdjustRenderDelegate
import unnamed.AdjustmentSnapshot
import unnamed.AdjustmentState
import unnamed.BitmapCache
import unnamed.ImageFixAdjustState
import unnamed.ListenerCanvasView
import unnamed.FlowAdapter
import unnamed.FlowWrapper
import unnamed.LogUtils
import unnamed.MaskHelper
import unnamed.ObservableMatrix
import unnamed.PainterSliderState
import unnamed.Preset
import unnamed.PresetRepository
import unnamed.SliderScope
import unnamed.SourceFlow
import unnamed.TabData
import unnamed.ToolData
import unnamed.TouchEventDispatcher
import unnamed.createAdjustPresetData
import unnamed.hasChanges
import unnamed.createSliderState

/**
 * 局部调色面板状态。
 *
 * 处理 Tab 切换、选区工具切换、滑块、颜色选择，以及遮罩与调色数据的保存和恢复。
 */
class LocalizedAdjustmentState(
    context: Context,
    private val host: ObservableMatrix = ObservableMatrix(),
    private val touchFilter: (MotionEvent) -> Boolean = { false },
    presetsFactoryProvider: (PresetRepository) -> PresetsFactory = {
        PresetsFactory(context, it)
    },
) : ListenerCanvasView.ViewCallback, Density by Density(context), FlowAdapter {

    /** 调色参数数据对象 */
    private var adjustData = PresetRepository()

    /** 提示状态 */
    private val tipHelper = TipPopupState()

    /** 面板是否启用 */
    private val enabledState = mutableStateOf(true)

    // “预设滤镜”分支的数据和逻辑处理对象
    private var presetsLazy = lazy {
        // The factory wraps whichever adjustData is current at first access; once built, this lazy
        // keeps that instance. If a bitmap source is already set, it is pushed in now; otherwise
        // setBitmapSource forwards it later.
        val factory = presetsFactoryProvider(adjustData)
        bitmapSource?.let {
            applyBitmapToPresets(factory, it.call())
        }
        factory
    }

    /** 自动选中控制器 */
    private val adjustmentLazy = lazy {
        // Built on the first getAdjustmentController call. Its callbacks close over this object,
        // so detection results update tips, the edit state and the mask helper.
        AdjustControllerBuilder()
            .setBitmapProvider {
                // Throws IllegalArgumentException if setBitmapSource has not supplied a callable
                // yet.
                requireNotNull(bitmapSource) {
                    "Input callable is null, please set it before using ObjectSelectorSelectState"
                }.call()
            }
            .setScaleProvider {
                // 图片适配到视图时的缩放比例
                val v = view
                // Fit scale is the smaller of the two ratios, so the whole bitmap fits the view.
                // Example: a 1080x1920 view and a 4000x3000 bitmap give 0.27 and 0.64, so 0.27 is
                // used.
                if (v != null) {
                    val viewWidth = v.width.toFloat()
                    val viewHeight = v.height.toFloat()
                    // The callable is invoked each time a scale is requested.
                    val bitmap = bitmapSource?.call()
                    if (bitmap != null) {
                        val bitmapWidth = bitmap.width.toFloat()
                        val bitmapHeight = bitmap.height.toFloat()
                        // Guards every division and keeps zero-sized views or bitmaps out of the
                        // result.
                        if (bitmapWidth > 0f && bitmapHeight > 0f && viewWidth > 0f && viewHeight > 0f) {
                            return@setScaleProvider (viewWidth / bitmapWidth).coerceAtMost(viewHeight / bitmapHeight)
                        }
                    }
                }
                // Fallback when there is no view, no bitmap or any zero dimension.
                1f
            }
            .setOnDetectEmpty {
                // Nothing was detected: show the tip and drop back to the pen tool (state 1).
                tipHelper.showResource(R.string.imagefix_adjust_tip_detece_empty)
                changeEditState(1)
            }
            .setOnDetectSuccess {
                // A successful detection only swaps the tip text; the edit state is left as it is.
                tipHelper.showResource(R.string.imagefix_adjust_tip)
            }
            .setOnDetectError { error ->
                changeEditState(1)
                // On an error the tool is switched to pen first, then the failure is logged.
                LogUtils.e("ObjectSelectorSelectState", "onDetectError: ", error)
            }
            .setOnInvalidate {
                // view is null before attachView and after detachView, so redraw requests are
                // dropped then.
                view?.invalidate()
            }
            .setOnLoading {
                // Loading and outline selection are shown by the mask helper, not by the
                // controller itself.
                renderer.setLoading(it)
            }
            .setOnOutlineSelected { outline, selected ->
                renderer.selectOutline(outline, selected)
            }
            .build()
    }

    /** 颜色调整的颜色索引 */
    private val colorIndex = mutableIntStateOf(1)

    /** 颜色调整的选项索引 */
    private val saturationIndex = mutableIntStateOf(0)

    /** TAB 列表 */
    private val tabs = listOf(
        TabData(0, R.string.imagefix_adjust_select),
        TabData(1, R.string.imagefix_adjust_toning),
    )

    /** 选区工具列表 */
    private val maskModes = listOf(
        ToolData(
            tag = 0,
            textRes = R.string.imagefix_adjust_choice,
            iconRes = R.drawable.imagefix_adjust_choice,
        ),
        ToolData(
            tag = 1,
            textRes = R.string.imagefix_adjust_pen,
            iconRes = R.drawable.imagefix_adjust_pen,
        ),
        ToolData(
            tag = 2,
            textRes = R.string.imagefix_adjust_lasso,
            iconRes = R.drawable.imagefix_adjust_lasso,
        ),
        ToolData(
            tag = 3,
            textRes = R.string.imagefix_adjust_radial,
            iconRes = R.drawable.imagefix_adjust_radial,
        ),
        ToolData(
            tag = 4,
            textRes = R.string.imagefix_adjust_linear,
            iconRes = R.drawable.imagefix_adjust_linear,
        ),
        ToolData(
            tag = 5,
            textRes = R.string.imagefix_adjust_reversal,
            iconRes = R.drawable.imagefix_adjust_reversal,
        ),
        ToolData(
            tag = 6,
            textRes = R.string.imagefix_adjust_eraser,
            iconRes = R.drawable.imagefix_common_restore_eraser,
        )
    )

    /** 遮罩绘制与编辑辅助对象 */
    private val renderer = MaskHelper(context)

    /** 当前选区工具状态 */
    private val editState = mutableIntStateOf(0)

    /** 橡皮擦是否可用 */
    private val eraserEnabled = mutableStateOf(true)

    /** 画笔参数 Slider */
    private val sliderPanel = lazy {
        // Pen slider, built from the ranges 40..300 and 1..100 and starting at 50. attachView
        // forwards its linear value to the mask helper as the value changes.
        createSliderState(40f..300f, 1f..100f).withLinearValue(50f)
    }

    /** 形状参数 Slider */
    private val tuneSliders = lazy {
        // Shape slider, built from the ranges 0..255 and 0..100 and starting at 100.
        // applyShapeSelection writes the active shape's alpha into it.
        createSliderState(0f..255f, 0f..100f).withLinearValue(100f)
    }

    /** 当前选中的 TAB 索引 */
    private val tabIndex = mutableIntStateOf(tabs.indexOfFirst { it.tag == 0 }.let {
        // Starts on the tab tagged 0 (index 0 in this list); -1 stands for "not found".
        if (it < 0) -1
        else it
    })

    // 预设只在第一次进入调色分支时自动应用
    private var presetsPending = true

    /** 绑定的视图 */
    private var view: View? = null

    /** 原图提供方 */
    private var bitmapSource: Callable<Bitmap>? = null

    /* 自动选中时处理触摸事件并转发给自动选中控制器 */
    private val touchHandler = FlowWrapper.wrap(
        object : SourceFlow {
            // Each stage passes the view coordinates and the host matrix to the auto-select
            // controller; a press always reports handled.
            override fun onDown(x: Float, y: Float, event: MotionEvent): Boolean {
                getAdjustmentController().onTouchDown(x, y, host)
                return true
            }

            override fun onMove(x: Float, y: Float, event: MotionEvent) {
                // Moves only update the hovered outline; selection happens on release.
                getAdjustmentController().updateHoveredOutline(x, y, host)
            }

            override fun onUp(x: Float, y: Float, event: MotionEvent) {
                // Only a masked ACTION_UP counts as a tap; any other action reaching onUp selects
                // nothing.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    getAdjustmentController().onTap(x, y, host)
                }
            }

            override fun cancel() {
                super.cancel()
            }
        }
    )

    // Chooses the target for each event: none when the panel is disabled or on another tab, the
    // auto-select handler in edit state 0, and the mask helper for every other tool.
    private val touchDispatcher = TouchEventDispatcher { event ->
        if (!isEnabled() || getTabIndex() != 0) null
        else {
            if (getEditState() == 0) {
                touchHandler
            } else {
                renderer
            }
        }
    }

    // Cache named "if_cache", opened on first getCacheKey call; mask bitmaps are read from it by
    // the keys stored in snapshots.
    private val cacheKey = lazy { BitmapCache.create("if_cache") }

    /** TAB 选中 */
    fun setTabIndex(value: Int) {
        // Only stores the index; selectTab also refreshes the listener, binds the delegate and
        // applies presets.
        tabIndex.intValue = value
    }

    /**
     * 遮罩模式转为选区工具状态。
     * 1 = 径向(3)、2 = 线性(4)，其余为画笔(1)
     */
    private fun mapToMode(toolIndex: Int): Int {
        // Mask mode to edit state: 1 gives 3, 2 gives 4, and 0 or any other value gives 1 (pen).
        // Used when replaying shape data.
        return when (toolIndex) {
            1 -> 3
            2 -> 4
            else -> 1
        }
    }

    /**
     * 选区工具状态转为遮罩模式。
     * 3 = 径向(1)、4 = 线性(2)，其余为 0
     */
    fun mapStateCode(modeValue: Int): Int {
        // Reverse of mapToMode for 3 and 4; every other state, pen included, gives 0. Example:
        // mapStateCode(mapToMode(2)) is 2, but mapToMode(mapStateCode(6)) is 1.
        return when (modeValue) {
            3 -> 1
            4 -> 2
            else -> 0
        }
    }

    /**
     * 切换选区工具状态。
     * 0 = 自动， 1 = 画笔、2 = 套索、3 = 径向、4 = 线性、5 = 反选、6 = 橡皮擦
     */
    fun changeEditState(action: Int) {
        // Captured before any change so the code below can tell when the tool leaves auto (0).
        val previousState = getEditState()
        // Invert (5) is a one-shot action: the current tool stays selected, so pen stays pen after
        // inverting.
        if (action != 5) {
            setEditState(action)
        }
        val currentState = getEditState()
        if (previousState != currentState && previousState == 0) {
            // On leaving auto, the controller is told the generation id of the current mask
            // bitmap, or 0 when there is none.
            getAdjustmentController().setSelectedIndex(renderer.getMaskBitmap()?.generationId ?: 0)
        }
        // Receives the action, not the resulting state, so 5 and 6 both map to mask mode 0. The
        // helper can use the callback to reach the shape slider.
        renderer.switchMode(mapStateCode(action), ::configurationSliderState)
        // A shape mode (radial or linear) replaces any auto-selection.
        if (renderer.getMaskMode() != 0) {
            getAdjustmentController().clearSelection()
        }
        when (action) {
            // Entering auto from another tool passes the current mask generation; choosing auto
            // again while already in auto does nothing here.
            0 -> if (previousState != 0) {
                getAdjustmentController().onIndexChanged(renderer.getMaskBitmap()?.generationId ?: 0)
            }

            1 -> {
                // Pen and lasso share drawing; the two flags decide which stroke type and whether
                // it erases.
                renderer.setEraserMode(false)
                renderer.setLassoMode(false)
            }

            2 -> {
                renderer.setEraserMode(false)
                renderer.setLassoMode(true)
            }

            5 -> {
                // After inverting, the auto-selection no longer matches the mask, so it is
                // cleared.
                renderer.invert()
                getAdjustmentController().clearSelection()
            }

            6 -> {
                renderer.setEraserMode(true)
                renderer.setLassoMode(false)
            }
        }

    }

    /** 可用性 */
    fun isEnabled() = enabledState.value

    fun setEnabled(value: Boolean) {
        enabledState.value = value
    }

    /** 启用或停用面板，并刷新当前 TAB */
    fun updateEnabled(enabled: Boolean) {
        // Stored first because the checks below and refreshTab read it back through isEnabled.
        setEnabled(enabled)
        if (isEnabled()) {
            // While an edit is in progress, enabling returns to the select tab and replaces an
            // active eraser with the pen.
            if (renderer.isEditing()) {
                selectTab(tabs.first { it.tag == 0 })
                if (getEditState() == 6) {
                    changeEditState(1)
                }
            }
            renderer.notifyChanged()
        }
        // refreshTab returns early when disabled, so disabling leaves the host listener unchanged
        // and only redraws.
        refreshTab()
        invalidateView()
    }

    /** 按当前 TAB 刷新触摸目标 */
    fun refreshTab() {
        // Does nothing before attachView or while disabled.
        val v = view ?: return
        if (!isEnabled()) {
            return
        }
        // The select tab makes the view visible and routes host callbacks to the mask helper; the
        // toning tab clears the listener.
        val tabData = tabs[getTabIndex()]
        when (tabData.tag) {
            0 -> {
                v.visibility = View.VISIBLE
                host.setListener(renderer)
            }

            1 -> host.setListener(null)
        }
        invalidateView()
    }

    /**
     * 应用预设滤镜。
     * 只在第一次执行，应用第一个可用的预设。
     */
    fun applyPresets() {
        // Cleared before the lookup, so later calls never reapply, even when no free preset was
        // found.
        if (presetsPending) {
            presetsPending = false
            // Reading value creates the factory on the first call.
            val presetsFactory = presetsLazy.value
            // The first preset with needVip false is applied and marked selected.
            presetsFactory.getPresets()
                .firstOrNull { !it.needVip }
                ?.also {
                    // applyPresetData resets adjustData before loading the preset, so earlier
                    // parameter edits are replaced.
                    applyPresetData(it)
                    // 选中了第一个的状态
                    presetsFactory.setSelectedPreset(it)
                }
        }
    }

    /** 遍历TAB */
    fun forEachTab(action: (tab: TabData, selected: Boolean) -> Unit) {
        val tabs = getTabs()
        // The selected flag compares each index with the current tab index.
        tabs.indices.forEach { index ->
            action(tabs[index], index == getTabIndex())
        }
    }

    /** 工具栏是否可用 */
    fun isToolAvailable(mode: Int): Boolean {
        return when (mode) {
            // Auto is offered only while the controller reports it is detecting.
            0 -> getAdjustmentController().isAutoDetecting()
            // 反选在径向、线性工具下不可用
            5 -> !isEraserStateCode(getEditState())
            // 橡皮擦
            6 -> isEraserEnabled() && !isEraserStateCode(getEditState())
            else -> true
        }
    }

    /** 缓存当前遮罩并返回其 key */
    suspend fun resolveMaskKey(): String? {
        // With no drawn mask, the delegate's source image is cleared and no key is reported.
        if (renderer.getMaskBitmap() == null) {
            getRenderer()?.setSourceImage(null, null)
            return null
        }
        val outputBitmap = getRenderer()?.getOutputBitmap()
        // The key comes from the delegate's queryInfo against the shared bitmap cache.
        val infoKey = getRenderer()?.queryInfo(getCacheKey())
        if (outputBitmap != null) {
            // key 变化时，以 ALPHA 格式重设遮罩
            if (infoKey != renderer.getMaskKey()) {
                renderer.setMask(outputBitmap.extractAlpha(), infoKey)
            }
            return infoKey
        }
        // No output bitmap: the helper's mask is cleared, but any key from the delegate is still
        // returned.
        renderer.setMask(null, null)
        return infoKey
    }

    /** 是否可擦除 */
    fun isEraserEnabled() = eraserEnabled.value

    /** 状态编号是否为径向或线性 */
    private fun isEraserStateCode(stateCode: Int): Boolean {
        // True for radial (3) and linear (4); isToolAvailable uses it to hide invert and eraser
        // for those tools.
        return stateCode == 3 || stateCode == 4
    }

    /** 生成保存存档用的数据对象 */
    fun buildAdjustData() = createAdjustPresetData(
        adjustData, presetsLazy.takeIf { it.isInitialized() }?.value?.getSelectedPreset()?.name
    )

    /** 是否为径向或线性工具 */
    fun isMaskingState(): Boolean {
        // Same states as isEraserStateCode, but read from the current edit state.
        return getEditState() == 3 || getEditState() == 4
    }

    /** 是否为画笔或橡皮擦工具 */
    fun isIdleState(): Boolean {
        // True for pen (1) or eraser (6).
        return getEditState() == 1 || getEditState() == 6
    }

    /**
     * 当前状态和 lastState，比较是否有改变
     */
    fun isStateChanged(): Boolean {
        // With no snapshot there is no baseline, so this reports no change.
        val lastSnapshot = getLastState() ?: return false
        // Built from the same sources as saveState; selectorData is left at its default and not
        // compared.
        val currentSnapshot =
            State(
                bean = buildAdjustData(),
                maskKey = getMaskKeyValue(),
                maskMode = getMaskMode(),
                shapesData = getShapesData()
            )
        // Compared with equals; a preset selection change counts because the preset name is part
        // of the bean.
        if (lastSnapshot.bean != currentSnapshot.bean) {
            logDebug("isStateChange: bean changed", lastSnapshot.bean, currentSnapshot.bean)
            return true
        }
        if (lastSnapshot.maskMode != currentSnapshot.maskMode) {
            logDebug("isStateChange: mask mode changed", lastSnapshot.maskMode, currentSnapshot.maskMode)
            return true
        }
        // The mask mode decides what identifies the mask: in a shape mode only the shape on that
        // layer counts, in mode 0 only the cache key. Example: in mode 1, edits to a layer-2 shape
        // are not seen.
        val maskMode = lastSnapshot.maskMode
        if (maskMode != 0) {
            // 选择模式的相关 Shape的数据
            val oldShape = lastSnapshot.shapesData
                .firstOrNull { it.layer == maskMode }
            val currentShape = currentSnapshot.shapesData
                .firstOrNull { it.layer == maskMode }
            // A shape that is missing on one side and present on the other also counts as a
            // change.
            if (oldShape != currentShape) {
                logDebug("isStateChange: shape data changed", oldShape, currentShape)
                return true
            }
        } else if (lastSnapshot.maskKey != currentSnapshot.maskKey) {
            // 比较遮罩缓存 key 是否改变
            logDebug("isStateChange: mask key changed", lastSnapshot.maskKey, currentSnapshot.maskKey)
            return true
        }
        logDebug("isStateChange: no change detected")
        // Reached only when parameters, mode and the relevant mask data all match.
        return false
    }

    /** 是否有调色改动 */
    fun hasAdjustChanges(): Boolean {
        // The factory is not created just to answer this; if it was never built, only parameter
        // edits count.
        val presetsFactory = presetsLazy.takeIf { it.isInitialized() }?.value
        return if (presetsFactory?.isAnyAdjusted() == true) {
            true
        } else {
            // 判断是否有参数调整过
            getAdjustData().hasChanges()
        }
    }

    fun getAdjustData() = adjustData

    /** 重置为空 */
    fun resetState() {
        // Parameters are reset in place; adjustData keeps the same object.
        adjustData.reset()
        // 设置一个空的遮罩图
        renderer.setMask(null, null)
        getAdjustmentController().clearSelection()
        // Clears the preset selection, creating the factory if it does not exist yet.
        presetsLazy.value.selectPresetByName(null)
    }

    /** 渲染器 */
    private fun getRenderer(): AdjustRenderDelegate? {
        // Null when no provider was set or the provider returns null; callers use ?. so those
        // steps are skipped.
        return editorProvider?.invoke()
    }

    fun setEditorProvider(provider: () -> AdjustRenderDelegate?) {
        editorProvider = provider
    }

    /**
     * 询问是否放弃编辑，然后退出当前编辑界面
     */
    fun showAbandonDialog(
        context: Context?,
        onConfirm: () -> Unit
    ) {
        // Without a context the exit goes ahead at once, without asking.
        if (context == null) {
            onConfirm()
            return
        }
        try {
            // The dialog is created once and reused; each call installs the latest confirm
            // callback.
            if (null == abandonDialog) {
                abandonDialog = AbandonEditingDialog(context)
            }
            abandonDialog?.withOnConfirm(onConfirm)
            abandonDialog?.show()
        } catch (e: Exception) {
            // If building or showing the dialog fails, the exit still happens.
            onConfirm()
        }
    }

    /** 调色参数发生改变，把修改的参数刷入 AdjustRenderDelegate，实时更新预览效果 */
    fun applyEditResult(id: AdjustmentState) {
        // The slider states of every item (a colour item's HSL states included) already hold
        // their values; createAdjustPresetData reads them all.
        // The renderer always receives the full parameter set plus the selected preset id; reading
        // presetsLazy.value here creates the factory if needed.
        getRenderer()?.applyLocalAdjust(
            createAdjustPresetData(
                adjustData,
                presetsLazy.value.getSelectedPreset()?.name
            )
        )
    }

    // Created on first read.
    fun getTuneSliders(): PainterSliderState = tuneSliders.value

    /** 把调色参数交给当前的形状参数 Slider 处理 */
    private fun configurationSliderState(action: (SliderScope) -> Unit) {
        // Passed as a callback to the mask helper's switchMode.
        action(getTuneSliders())
    }

    /** 刷入调色参数数据 */
    fun applyAdjustSettings(
        settings: PresetRepository,
        bean: AdjustPresetData?
    ) {
        // Reset first, so keys absent from the bean go back to defaults; a null bean leaves
        // everything reset.
        settings.reset()

        if (bean != null) {
            // 应用全局调色
            bean.colorAdjustments.forEach {
                // Global parameters are set by key; HSL values go into per-colour slider states.
                settings.setValue(it.key, it.value)
            }

            // 颜色处理
            bean.hslData.forEach { hsl ->
                val currentAdjustState = settings.colorAdjust.states[hsl.targetColor]
                // Colours the repository has no state for are skipped.
                if (currentAdjustState != null) {
                    currentAdjustState.hueState.floatValue = hsl.tint
                    currentAdjustState.saturationState.floatValue = hsl.saturation
                    currentAdjustState.lightnessState.floatValue = hsl.brightness
                }
            }

            // 设置预设的选中状态
            if (presetsLazy.isInitialized()) {
                // The preset is selected only on an existing factory; a factory that was never
                // built is not created here.
                presetsLazy.value.selectPresetByName(bean.presetName)
            }
        }
    }

    /** 颜色调整的颜色索引 */
    fun getColorIndex() = colorIndex.intValue

    fun setColorIndex(value: Int) {
        colorIndex.intValue = value
    }

    fun getEditState() = editState.intValue

    fun setEditState(value: Int) {
        editState.intValue = value
    }

    fun getPresetsLazy(): Lazy<PresetsFactory> = presetsLazy

    /** 恢复保存的状态 */
    suspend fun restoreState(state: State? = lastState) {
        // Runs on the main dispatcher because it changes Compose state and the mask helper.
        withContext(Dispatchers.Main) {
            if (state == null) {
                // A null state (no argument and no saveState yet) only logs a warning.
                LogUtils.w("LocalizedAdjustmentState", "restoreState: state is null, nothing to restore")
                return@withContext
            }
            logDebug("restoreState: restoring state", state)
            // 设置全局调色参数
            getRenderer()?.applyLocalAdjust(state.bean)
            // Shapes and tool first, then parameters and the cached mask, then a final check
            // against the delegate output.
            applyShapeSelection(state.maskMode, state.shapesData)
            // 恢复调色处理
            applyAdjustData(state.bean, state.maskKey, state.selectorData)
            // 检查遮罩图是否需要刷新
            val bitmap = getRenderer()?.getOutputBitmap()
            // After replay, no output bitmap clears the helper's mask; a different key reloads the
            // alpha from the output.
            if (bitmap == null) {
                renderer.setMask(null, null)
            } else if (state.maskKey != renderer.getMaskKey()) {
                renderer.setMask(bitmap.extractAlpha(), state.maskKey)
            }
        }
    }

    fun saveState() {
        // Positional arguments follow the order of State's fields. The result is both the baseline
        // for isStateChanged and the default for restoreState.
        lastState = State(
            buildAdjustData(),
            getMaskMode(),
            getMaskKeyValue(),
            getSelectorData(),
            getShapesData()
        )
    }

    /** 选择 Tab */
    fun selectTab(tab: TabData) {
        // indexOf uses equals; a tab outside the list gives -1, which leads to the exception
        // below.
        tabIndex.intValue = tabs.indexOf(tab)
        if (tabIndex.intValue >= 0) {
            refreshTab()
            logDebug("selectTab: ${tab.tag}, index: ${getTabIndex()}")
            // 调色分支：绑定渲染器并应用预设
            if (tab.tag == 1) {
                logDebug(getRenderer(), renderer.getMaskBitmap())
                // On entering toning, the mask helper gets the current delegate, and the first
                // entry applies a free preset once.
                renderer.attachRenderer(getRenderer())
                applyPresets()
            } else {
                // Back on the select tab, the helper is told to refresh.
                renderer.notifyChanged()
            }
        } else {
            throw IllegalArgumentException("Tab with tag ${tab.tag} not found in tabs list.")
        }
    }

    fun getMaskMode(): Int {
        return renderer.getMaskMode()
    }

    /** 刷入调色数据 */
    suspend fun applyConfig(config: AdjustmentSnapshot?) {
        // A null config counts as empty: mode 0, no shapes, no parameters, no key and no selector
        // data, so parameters are reset and the mask is cleared.
        val maskMode = config?.mode ?: 0
        val shapes = config?.shapes ?: emptyList()
        // 刷入选区数据
        applyShapeSelection(maskMode, shapes)
        val aData = config?.localData
        val maskKey = config?.maskKey
        val selectData = config?.selector
        // 刷入调色数据
        applyAdjustData(
            aData,
            maskKey,
            selectData
        )
    }

    /** 刷入选区形状数据并切换到对应的工具 */
    private suspend fun applyShapeSelection(maskMode: Int, shapes: List<ShapeMask.Data>) {
        // The immediate main dispatcher skips a redispatch when the caller is already on the main
        // thread.
        withContext(Dispatchers.Main.immediate) {
            renderer.setShapes(shapes)
            // Mode 0 moves a radial or linear tool back to pen; a shape mode selects its tool.
            // Example: mode 2 selects state 4.
            if (maskMode == 0) {
                if (isEraserStateCode(getEditState())) {
                    changeEditState(1)
                }
            } else {
                val state = mapToMode(maskMode)
                if (state != getEditState()) {
                    changeEditState(state)
                }
            }
            // When switchMode returns false, the delegate is given the mode directly through
            // runOnRenderer.
            if (!renderer.switchMode(maskMode, ::configurationSliderState)) {
                getRenderer()?.runOnRenderer { it.setMaskMode(maskMode) }
            }
            // The shape slider takes the alpha of the shape on the active layer, clamped by
            // coerceAndSetValue.
            shapes.firstOrNull { it.layer == maskMode }?.let {
                getTuneSliders().coerceAndSetValue(it.alpha.toFloat())
            }
            renderer.notifyChanged()
        }
    }

    override fun drawContent(canvas: Canvas) {
        // The mask, and in auto state the controller's outlines, are drawn only on the select tab
        // while enabled.
        if (isEnabled() && getTabIndex() == 0) {
            renderer.draw(canvas)
            if (getEditState() == 0) {
                getAdjustmentController().draw(canvas, host)
            }
        }
    }

    // The key of the source image currently set on the delegate, or null without one.
    fun getMaskKeyValue(): String? = getRenderer()?.getSourceInfo()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The dispatcher chooses the target per event; see touchDispatcher.
        return touchDispatcher.onTouchEvent(event)
    }

    override fun onSizeChanged(width: Int, height: Int) {
        // The helper needs the view size, together with the image size, to place the mask.
        renderer.setViewSize(IntSize(width, height))
    }

    fun getTabs() = tabs

    fun getTabIndex() = tabIndex.intValue

    /** 获取 Selector 保存数据 */
    fun getSelectorData() = getAdjustmentController().saveState()

    fun setAdjustData(state: PresetRepository) {
        adjustData = state
    }

    fun getShapesData() = renderer.getShapes()

    fun getSliderPanel(): PainterSliderState = sliderPanel.value

    fun setBitmapSource(value: Callable<Bitmap>?) {
        bitmapSource = value
        // The callable is invoked right away; its bitmap sets the image size on the mask helper.
        val bitmap: Bitmap? = value?.call()
        if (bitmap != null) {
            renderer.setImageSize(
                IntSize(
                    bitmap.width,
                    bitmap.height
                )
            )
        }
        // If the factory does not exist yet, its lazy initializer applies the bitmap when it is
        // created.
        if (presetsLazy.isInitialized() && bitmap != null) {
            applyBitmapToPresets(presetsLazy.value, bitmap)
        }
    }

    fun applyBitmapToPresets(factory: PresetsFactory, bitmap: Bitmap) {
        factory.setBitmap(bitmap)
        // Also updates the helper's image size, so both paths keep it in sync with the latest
        // bitmap.
        renderer.setImageSize(IntSize(bitmap.width, bitmap.height))
    }

    fun getTipHelper() = tipHelper

    fun getMaskModes() = maskModes

    fun invalidateView() {
        view?.invalidate()
    }

    fun setPresetsLazy(value: Lazy<PresetsFactory>) {
        presetsLazy = value
    }

    fun setEraserEnabled(value: Boolean) {
        eraserEnabled.value = value
    }

    fun isReady(): Boolean {
        val delegate = getRenderer()
        // Requires a prepared delegate and a factory that exists and has finished loading; this
        // check never creates the factory.
        return delegate != null && delegate.isPrepared() && presetsLazy.isInitialized() && !presetsLazy.value.isLoading()
    }

    fun applySelectorData(value: AdjustController.SaveData?) {
        // A null value leaves the controller's selection as it is.
        value?.let {
            getAdjustmentController().restoreState(it)
        }
    }

    override fun handleTouch(event: MotionEvent): Boolean {
        // A disabled panel never claims a touch; otherwise the constructor's filter decides, and
        // it returns false by default.
        return if (!isEnabled()) {
            false
        } else {
            touchFilter(event)
        }
    }

    override fun attachView(view: View?) {
        // Stored before refreshTab, which returns early while view is null.
        this.view = view
        refreshTab()
        // 获取默认的参数
        renderer.setSliderValue(getSliderPanel().linearValue)
        // 设置刷新界面的接口
        renderer.setOnInvalidate(::invalidateView)
        // 设置 Host 的变换矩阵
        renderer.setHost(host)
        // 遮罩为空时禁用橡皮擦
        renderer.setEmptyObserver { isEmpty ->
            setEraserEnabled(!isEmpty)
            // Logs the eraser flag after it was updated from the helper's empty report.
            logDebug("setEmptyObserver: enabledEraserTool = ${isEraserEnabled()} ,isEmpty = $isEmpty")
        }

        // A drag (which starts with a reset) shows the pen size as a cursor until it ends; each
        // value reaches the renderer as it changes.
        getSliderPanel().addOnValueChangedListener { _, value, _ -> renderer.setSliderValue(value) }
        getSliderPanel().addResetListener { renderer.setSliderActive(true) }
        getSliderPanel().addDragEndListener { renderer.setSliderActive(false) }
    }

    /**
     * 自动选中控制器。
     */
    fun getAdjustmentController(): AdjustController = adjustmentLazy.value

    fun getLastState(): State? {
        return lastState
    }

    override fun detachView(view: View?) {
        this.view = null
        // Detaching clears the view reference and resets the pen slider.
        getSliderPanel().reset()
    }

    /** 刷入调色数据 */
    private suspend fun applyAdjustData(
        config: AdjustPresetData?,
        key: String?,
        selectData: AdjustController.SaveData?
    ) {
        // Parameters first; the mask is reloaded only if the requested key differs from the one
        // the delegate reports.
        applyAdjustSettings(adjustData, config)
        // 处理保存的遮罩
        val infoKey = getRenderer()?.queryInfo(getCacheKey())
        logDebug("setAdjustData: maskKey = $key, renderMaskKey = $infoKey")
        if (key != infoKey) {
            // 恢复遮罩真实数据并设置到渲染器
            val bitmap = if (key == null) {
                // A null key clears the mask in both the helper and the delegate.
                null
            } else {
                val realKey = key
                // 从缓存读取遮罩
                withContext(Dispatchers.IO) {
                    // Read on the IO dispatcher; a null result clears the mask just like a null
                    // key.
                    getCacheKey().get(realKey)
                }
            }
            // The helper keeps only the alpha channel, while the delegate receives the full
            // bitmap.
            renderer.setMask(bitmap?.extractAlpha(), key)
            // 设置遮罩图到渲染器
            getRenderer()?.setSourceImage(bitmap, key)
            logDebug(
                "setAdjustData: mask loaded and set to adjustMaskHelper and adjustRenderDelegate, maskKey = $key",
                bitmap
            )
        }
        // 预设的参数
        presetsLazy.value.selectPresetByName(config?.presetName)
        // 自动选中的参数
        if (selectData != null) {
            // Selector data is restored only when present; the current selection stays otherwise.
            getAdjustmentController().restoreState(selectData)
        }
        // 当前选区的相关生成ID。
        val generationId = renderer.getMaskBitmap()?.generationId ?: 0
        // The controller is told the current mask generation, or 0 when there is no mask.
        getAdjustmentController().setSelectedIndex(generationId)
        // One render request after all parameter and mask changes.
        getRenderer()?.requestRender()
    }

    fun getHighlightCount() = saturationIndex.intValue

    fun setHighlightCount(value: Int) {
        saturationIndex.intValue = value
    }

    /** 选择颜色 */
    fun selectColor(index: Int, @ColorRes colorRes: Int) {
        // Stores the option index, the value that getHighlightCount returns.
        setHighlightCount(index)
        // The local pass's HSL filter works on the chosen colour range (the option index);
        // colorRes is the swatch the panel shows for it.
        getRenderer()?.let {
            // The delegate's HSL mode follows the option index, then it re-renders.
            it.localAdjust.setHslMode(index)
            it.requestRender()
        }
        // The repository selection uses both the current colour index and the option index.
        adjustData.colorAdjust.selectItem(getColorIndex(), getHighlightCount())
    }

    /** 选择颜色索引 */
    fun selectColorIndex(index: Int) {
        setColorIndex(index)
        // Keeps the current option index and changes only the colour.
        adjustData.colorAdjust.selectItem(index, getHighlightCount())
    }

    fun setColorValue(index: Int, value: Float) {
        // index is the slider's adjust key (Brightness 1, ..., HSL 15-17 on the colour range that
        // selectColor set), as the global panel hands it on.
        getRenderer()?.apply {
            // Sends a single value straight to the delegate; adjustData is not changed here.
            localAdjust.setParameter(index, value)
        }
        getRenderer()?.requestRender()
    }

    fun applyPresetData(preset: Preset?) {
        // Reset first, so a null preset leaves defaults; the delegate still gets applyLocalCurves
        // with that null.
        adjustData.reset()
        preset?.apply {
            preset.data.forEach {
                adjustData.setValue(
                    it.first,
                    it.second
                )
            }
            // HSL values go in separately, per target colour.
            preset.toHslBeans().forEach {
                adjustData.setHsl(it.targetColor, it)
            }
        }
        getRenderer()?.applyLocalCurves(preset)
    }

    /** 记录调试日志，期间固定日志的调用位置信息，结束后恢复原值 */
    private fun logDebug(vararg messages: Any?) {
        // Reads the call-site depth and offset, then returns if logging is disabled.
        val callSite = LogUtils.getCallSite()
        val depth = callSite.getDepth()
        val offset = callSite.getOffset()
        if (!callSite.isEnabled()) {
            return
        }
        val previousDepth: Int
        val previousOffset: Int
        // The current values are saved under the lock and then set again to the values read above.
        synchronized(callSite) {
            previousDepth = callSite.getDepth()
            previousOffset = callSite.getOffset()
        }
        callSite.setDepth(depth)
        callSite.setOffset(offset)
        try {
            LogUtils.d("LocalizedAdjustmentState", *messages)
        } finally {
            synchronized(callSite) {
                // Restores the saved values only if they are still the ones set here, so a change
                // made meanwhile is kept.
                if (callSite.getDepth() == depth && callSite.getOffset() == offset) {
                    callSite.setDepth(previousDepth)
                    callSite.setOffset(previousOffset)
                }
            }
        }
    }

    // Snapshot of one edit: parameters with the preset name, mask mode, cache key of the drawn
    // mask, auto-select data, and shapes.
    data class State(
        val bean: AdjustPresetData,
        val maskMode: Int,
        val maskKey: String? = null,
        val selectorData: AdjustController.SaveData? = null,
        val shapesData: List<ShapeMask.Data> = emptyList(),
    ) {
        /** 没有可用遮罩，或者没有任何调色参数 */
        fun isEmpty(): Boolean {
            // Empty when the mask has no effect or there are no parameters. Example: mode 1 with a
            // layer-1 shape at alpha 0 is empty, and mode 0 with no key is empty.
            if (maskMode != 0) {
                val shape = shapesData.firstOrNull { it.layer == maskMode }
                if (shape == null || shape.alpha == 0) {
                    return true
                }
            } else if (maskKey == null) {
                return true
            }
            // With a usable mask, empty means no global parameters and no HSL entries.
            return bean.colorAdjustments.isEmpty() && bean.hslData.isEmpty()
        }
    }

    /** 渲染器提供方 */
    private var editorProvider: (() -> AdjustRenderDelegate?)? = null

    /** 上一个状态 */
    private var lastState: State? = null

    /** 丢弃编辑的对话框 */
    private var abandonDialog: AbandonEditingDialog? = null

    private fun getCacheKey(): BitmapCache {
        // The cache is opened on first use.
        return cacheKey.value
    }
}
