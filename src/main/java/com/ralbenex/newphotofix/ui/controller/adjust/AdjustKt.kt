/*
 * Builds the photo adjustment screen in Compose, switching between a localized tool view for tab 0
 * and a global adjustment panel for any other tab. Adjust seeds a tab index from the shared
 * AdjustController and hands the state's setter back to it, so both the UI and the controller can
 * change tabs. A palette store and a lazily built presets factory are remembered per controller
 * and passed to GlobalAdjustment. GlobalAdjustment forwards route clicks, slider events and preset
 * actions to the controller, and keeps the palette selection matched to the current tab and preset
 * indices.
 */
package com.ralbenex.newphotofix.ui.controller.adjust

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.composeex.PreviewApplication
import com.ralbenex.newphotofix.controller.adjust.presets.PresetsFactory
import unnamed.AdjustController
import unnamed.AdjustGuide
import unnamed.AdjustItemPage
import unnamed.AdjustLayoutContent
import unnamed.AdjustRoute
import unnamed.FilterPaletteStore
import unnamed.ImageFixContent
import unnamed.LogUtils2
import unnamed.rememberAdjustGuideState

@Composable
internal fun Adjust(
    selectTabAlpha: State<Int>,
    controller: AdjustController,
    modifier: Modifier = Modifier
) {
    // Created even in inspection mode, because GlobalAdjustment takes it as adjustGuide in
    // previews as well.
    val guideState = rememberAdjustGuideState()

    val expectedInspectionMode = LocalInspectionMode.current
    // In previews, the guide is neither bound to the controller nor drawn.
    if (!expectedInspectionMode) {
        // Keyed on controller, so switching controllers runs the returned unbind function before
        // binding the new one.
        DisposableEffect(controller) {
            val disposable = controller.bindGuideState(guideState)
            onDispose {
                disposable()
            }
        }
        AdjustGuide(guideState)
    }
    // Keyed on controller, so a new controller re-seeds the index from getTabIndex and registers
    // again. component2 of a MutableIntState is its setter (Int) -> Unit, which lets the
    // controller write into this state.
    val tabIndex = remember(controller) {
        mutableIntStateOf(controller.getTabIndex()).also {
            controller.setTabIndexUpdater(it.component2())
        }
    }

    // Not keyed on controller, so the preset index survives a controller change and starts at 0.
    val presetIndex = remember {
        mutableIntStateOf(0)
    }

    // Only the initial selection is made here; later selection changes come from the selectItem
    // calls in GlobalAdjustment.
    val paletteStore = remember(controller) {
        controller.getAdjustParams().createPaletteStore().apply {
            selectItem(tabIndex.intValue, presetIndex.intValue)
        }
    }
    // Wrapping in lazy defers ensurePresetsFactory until the first access.
    // GlobalAdjustment receives the Lazy itself, not the value.
    val lazyPresetsFactory = remember(controller) { lazy { controller.ensurePresetsFactory() } }
    // Reading presetsFactory as the LaunchedEffect key below forces the lazy value, so
    // ensurePresetsFactory runs during the first composition.
    val presetsFactory by lazyPresetsFactory

    // Restarts when the factory or controller changes. Each emission updates the controller's
    // change flag before any logging, and the flag is updated whether or not logging is enabled.
    LaunchedEffect(presetsFactory, controller) {
        lazyPresetsFactory.value.anyAdjustedFlow.collect { change ->
            controller.updateChangeFlag(change)
            val logger = LogUtils2
            val offset = logger.config.offset
            val count = logger.config.count
            if (logger.config.isEnabled) {
                // Apply the captured settings for this log call, then restore the previous ones unless they were changed meanwhile
                val (previousOffset, previousCount) = synchronized(logger.config) {
                    logger.config.offset to logger.config.count
                }
                logger.config.offset = offset
                logger.config.count = count
                try {
                    LogUtils2.log("allChange============>", change)
                } finally {
                    synchronized(logger.config) {
                        if (logger.config.offset == offset && logger.config.count == count) {
                            logger.config.offset = previousOffset
                            logger.config.count = previousCount
                        }
                    }
                }
            }
        }
    }

    Box(modifier = modifier) {
        // Tab index 0 selects the localized view; any other value, such as 1 or 2, shows the
        // global panel.
        if (tabIndex.intValue == 0) {
            // Fetched once per controller, and only the first time tab 0 is composed.
            val localizedAdjustmentState = remember(controller) {
                controller.ensureLocalizedState()
            }
            // selectTabAlpha supplies the tool index to both branches and is read during
            // composition, so a change to it recomposes this Box.
            LocalizedAdjustment(state = localizedAdjustmentState, toolIndex = selectTabAlpha.value)
        } else {
            GlobalAdjustment(
                modifier = Modifier,
                tabState = selectTabAlpha.value,
                adjustController = controller,
                onTabChange = { tabIndex.intValue = it },
                tabIndexProvider = { tabIndex.intValue },
                presetsFactoryState = lazyPresetsFactory,
                adjustGuide = guideState,
                paletteStore = paletteStore,
                onPresetChange = { presetIndex.intValue = it },
                presetIndexProvider = { presetIndex.intValue }
            )
        }
    }
}

@Preview(locale = "zh")
@Composable
internal fun AdjustPreview() {
    // Registers a preview application with AppUtils before the controller is built.
    AppUtils.instance.setApplication(PreviewApplication.create())

    // Remembered so that recompositions of the preview reuse one controller, wrapping a 1x1 ARGB
    // bitmap and a refresher that does nothing.
    val controller = remember {
        AdjustController().apply {
            setImageFixContent(
                ImageFixContent(
                    object : ImageFixContent.Refresher {
                        override fun refresh() {}
                    },
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                )
            )
        }
    }
    Adjust(selectTabAlpha = rememberAdaptiveUiValuesState(), controller = controller)
}

/**
 *
 * [tabState] 底部切换的tab状态
 * [onTabChange] 设置tab的状态
 * [onPresetChange] 设置预设的状态
 */
@Composable
internal fun GlobalAdjustment(
    modifier: Modifier,
    tabState: Int, adjustController: AdjustController,
    onTabChange: (Int) -> Unit, tabIndexProvider: () -> Int,
    presetsFactoryState: Lazy<PresetsFactory>, adjustGuide: AdjustGuideState?,
    paletteStore: FilterPaletteStore,
    onPresetChange: (Int) -> Unit, presetIndexProvider: () -> Int
) {
    // Sliders are enabled only when the controller is not busy. A slider drag pushes a snapshot
    // and sets loading on start, then clears loading and refreshes on end. An HSL colour click
    // sets the preset index before reselecting the palette, so the store sees the new index.
    Surface(modifier = modifier, color = Color.White) {
        AdjustLayoutContent(
            toolIndex = tabState,
            routeTabPanel = { index ->
                val innerModifier = Modifier.padding(bottom = 12.dp).run {
                    // The run block returns a bare Modifier for route index 1 and the 12.dp bottom
                    // padding otherwise. For example, index 0 gets the padding and index 1 does
                    // not, but only index 1 gets a divider below the route.
                    if (index == 1) {
                        Modifier
                    } else {
                        this
                    }
                }
                AdjustRoute(
                    modifier = Modifier.run { this.then(innerModifier) },
                    selectedType = tabIndexProvider(),
                    factory = presetsFactoryState.value,
                    showPresets = true,
                    guideState = adjustGuide,
                    onItemClick = { route ->
                        if (!adjustController.isBusy()) {
                            // The whole click is ignored while the controller is busy. selectIndex
                            // captures the tab before onTabChange, so enterAdjustMode receives the
                            // previous tab, not the one clicked.
                            val selectIndex = tabIndexProvider()
                            // The state write takes effect immediately, so the tabIndexProvider
                            // calls below already return route.type.
                            onTabChange(route.type)

                            paletteStore.selectItem(
                                groupIndex = tabIndexProvider(),
                                itemIndex = presetIndexProvider()
                            )

                            // enterAdjustMode runs only when the new tab is 0. For example, moving
                            // from tab 2 to route type 0 passes 2, and Adjust then recomposes into
                            // LocalizedAdjustment.
                            if (tabIndexProvider() == 0) {
                                adjustController.enterAdjustMode(selectIndex)
                            }
                        }
                    }
                )

                if (index == 1) {
                    HorizontalDivider(color = Color(0x0F0F172A))
                }
            },
            controlPanel = { index ->
                val isEnabled = adjustController.isBusy().not()

                AdjustItemPage(
                    pagerLayoutMode = tabState,
                    adjustEffectEnabled = isEnabled,
                    repository = adjustController.getAdjustParams(),
                    usePresetPager = tabIndexProvider() == 1,
                    presetsFactory = presetsFactoryState,
                    adjustState = paletteStore.selectedPaletteState.value,
                    selectedSlotIndex = presetIndexProvider(),
                    onSliderStart = { _ ->
                        adjustController.pushCurrentSnapshot()
                        adjustController.setLoading(true)
                    },
                    onSliderEnd = { _ ->
                        adjustController.setLoading(false)
                        adjustController.refresh()
                    },
                    onSliderValue = { itemCode, value ->
                        adjustController.onProgressChanged(itemCode, value)
                    },
                    onHslColorClick = { selectedIndex, id ->
                        onPresetChange(selectedIndex)
                        adjustController.setBaseColor(id)
                        paletteStore.selectItem(
                            groupIndex = tabIndexProvider(),
                            itemIndex = presetIndexProvider()
                        )
                    },
                    onPresetClick = { preset ->
                        adjustController.applyPreset(preset)
                    },
                    onResetClick = { state ->
                        adjustController.applyState(state)
                    },
                )

                if (index != 1) {
                    // Here the divider is drawn for every index except 1, the opposite of the
                    // route panel, which draws it only at index 1.
                    HorizontalDivider(color = Color(0x0F0F172A))
                }
            },
        )
    }
}
