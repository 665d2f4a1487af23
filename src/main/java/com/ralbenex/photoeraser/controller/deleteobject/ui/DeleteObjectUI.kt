/*
 * Builds the delete-object screen, with a mode bar ("Route") and the page for the selected mode,
 * placed according to a window-state flag. DeleteObjectUI lends its coroutine scope to the
 * ModeSwitcher for as long as it is composed. It lays the bar out on top when windowStaticStateC
 * is 1, and below a divider otherwise. It also overlays a loading window while the switcher's
 * stateHolder is active. RouteContent animates between three pages keyed by switcher.currentIndex,
 * keeps each page's saveable state apart, and scrolls the engine's list to the selected effect
 * when the window adapts.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.base.windowadapter.SimpleObserveAdaptiveChange
import com.ralbenex.commont.detection.DetectionOutline

import unnamed.ComposeLayoutUtils
import unnamed.LogUtils2
import unnamed.ManualPage
import unnamed.ModeBody
import unnamed.AutoPage
import unnamed.ModeSwitcher
import unnamed.RouteBean
import unnamed.Route
import unnamed.rememberRouteData
import unnamed.DeleteLoadingWindow

/**
 * Every layout choice hangs on windowStaticStateC: 1 gives the full-size, bar-on-top layout, and
 * any other value, including the default -1, gives the width-only, bar-at-bottom layout.
 */
@Composable
fun DeleteObjectUI(modifier: Modifier, switcher: ModeSwitcher, windowStaticStateC: Int = -1) {

    val mcope = rememberCoroutineScope()

    // Keyed on switcher, so a new switcher gets this scope and the old one is detached first. The scope
    // from rememberCoroutineScope is cancelled when this composable leaves composition, and
    // dispose clears it so switcher never keeps a cancelled scope.
    DisposableEffect(switcher) {

        switcher.attachScope(mcope)

        object : DisposableEffectResult {
            override fun dispose() {
                switcher.attachScope(null)
            }
        }
    }

    // One route list feeds whichever of the two Route calls is composed, so both placements show
    // the same entries.
    val listData = rememberRouteData()
    val loadingState = switcher.stateHolder
    // For example, windowStaticStateC = 1 makes the column fillMaxSize, so the weighted content
    // below has a bounded height to share, while -1 makes it fillMaxWidth only.
    val modifierFs =
        modifier.then(if (windowStaticStateC == 1) Modifier.fillMaxSize() else Modifier.fillMaxWidth())
    Column(
        modifierFs,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // This placement passes 1 as the last Route argument, while the bottom placement passes 0.
        // Both forward the tapped index to switchMode.
        if (windowStaticStateC == 1) {
            Route(
                Modifier
                    .background(Color(0xFAFFFFFF))
                    .padding(vertical = 20.dp),
                listData,
                switcher.currentIndex,
                1
            ) {
                switcher.switchMode(it)
            }
        }

        // weight(1f) gives the page all the height left under the top bar, which only works inside
        // the full-size column built above.
        val modifing = if (windowStaticStateC == 1) {
            Modifier
                .fillMaxWidth()
                .weight(1f)
        } else {
            Modifier.fillMaxWidth()
        }

        RouteContent(modifier = modifing, switcher, windowStaticStateC)

        // In this layout the bar follows the content, divided from it by a 1dp line.
        if (windowStaticStateC != 1) {
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0x0F0F172A))
            )

            Route(
                Modifier
                    .background(Color(0xFAFFFFFF))
                    .padding(top = 4.dp, bottom = 22.dp),
                listData,
                switcher.currentIndex,
                0
            ) {
                switcher.switchMode(it)
            }
        }
    }

    // Checked on each composition, the loading window is emitted after the column only while
    // isActive() returns true.
    val isActive: Boolean = loadingState.isActive()


    if (isActive) {
        DeleteLoadingWindow(loadingState)
    }
}

/**
 * Shows the manual page above a bottom bar fixed at index 0, with a click callback that does
 * nothing and no ModeSwitcher.
 */
@Preview(showBackground = true)
@Composable
fun DeleteObjectUIPreview() {
    Column(
        Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        val listData = rememberRouteData()

        ManualPage()
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0x0F0F172A))
        )

        Route(
            Modifier.padding(top = 4.dp, bottom = 22.dp),
            listData,
            0
        ) {

        }
    }
}

fun emptyItemList(): List<RouteBean> = emptyList()

/**
 * Takes an outline and ignores it, for callers that need a DetectionOutline callback with no
 * effect.
 */
fun noOpOutline(outline: DetectionOutline) {}

/**
 * Picks the page for switcher.currentIndex and scrolls the engine's list to its selected item when
 * SimpleObserveAdaptiveChange invokes the remembered callback.
 */
@Composable
fun RouteContent(modifier: Modifier, switcher: ModeSwitcher, windowStaticStateC: Int) {
    // The holder keeps rememberSaveable state per key 0, 1 and 2, so a page gets its state back
    // when the user switches away and returns.
    val sv = rememberSaveableStateHolder()
    // Scrolls only when the current mode counts as selecting. Failures are caught and logged at
    // the end.
    val scrollToItemActualIsSelect: suspend () -> Unit = {
        try {
            // Index 0 asks firstMode, and any other index, 2 included, counts as selecting when
            // secondMode.getStatus() returns 2.
            val isSelect = if (switcher.currentIndex == 0) {
                switcher.firstMode.isSelectEffectMode()
            } else {
                switcher.secondMode.getStatus() == 2
            }
            // The log call runs only when LogUtils2.state.enabled. After it, routeIndex and
            // secondIndex go back to their earlier values unless something else changed them
            // during the call.
            val __newRI = LogUtils2.state.routeIndex
            val __newSI = LogUtils2.state.secondIndex
            if (LogUtils2.state.enabled) {
                val __origRI: Int
                val __origSI: Int
                synchronized(LogUtils2.state) { __origRI = LogUtils2.state.routeIndex; __origSI = LogUtils2.state.secondIndex }
                LogUtils2.state.routeIndex = __newRI; LogUtils2.state.secondIndex = __newSI
                try { LogUtils2.d2("RouteContent", "adaptive change, isSelectEffectMode=${isSelect}, routeType=${switcher.currentIndex}") } finally {
                    synchronized(LogUtils2.state) { if (LogUtils2.state.routeIndex == __newRI && LogUtils2.state.secondIndex == __newSI) { LogUtils2.state.routeIndex = __origRI; LogUtils2.state.secondIndex = __origSI } }
                }
            }
            // The engine reports -1 when no item is selected. In that case only a log line is
            // written and the list stays where it is.
            if (isSelect) {
                val tn = switcher.engine
                val indexV = tn.indexOfSelected()
                if (indexV != -1) {
                    val __newRI2 = LogUtils2.state.routeIndex
                    val __newSI2 = LogUtils2.state.secondIndex
                    if (LogUtils2.state.enabled) {
                        val __origRI: Int
                        val __origSI: Int
                        synchronized(LogUtils2.state) { __origRI = LogUtils2.state.routeIndex; __origSI = LogUtils2.state.secondIndex }
                        LogUtils2.state.routeIndex = __newRI2; LogUtils2.state.secondIndex = __newSI2
                        try { LogUtils2.d2("RouteContent", "scrollToItem index=${indexV}, effectType=${tn.getSelectedId()}") } finally {
                            synchronized(LogUtils2.state) { if (LogUtils2.state.routeIndex == __newRI2 && LogUtils2.state.secondIndex == __newSI2) { LogUtils2.state.routeIndex = __origRI; LogUtils2.state.secondIndex = __origSI } }
                        }
                    }
                    // The animateScrollToCenterItem extension comes from ComposeLayoutUtils, so it
                    // must be called inside with(ComposeLayoutUtils).
                    with(ComposeLayoutUtils) { tn.listState.animateScrollToCenterItem(indexV) }
                } else {
                    val __newRI2 = LogUtils2.state.routeIndex
                    val __newSI2 = LogUtils2.state.secondIndex
                    if (LogUtils2.state.enabled) {
                        val __origRI: Int
                        val __origSI: Int
                        synchronized(LogUtils2.state) { __origRI = LogUtils2.state.routeIndex; __origSI = LogUtils2.state.secondIndex }
                        LogUtils2.state.routeIndex = __newRI2; LogUtils2.state.secondIndex = __newSI2
                        try { LogUtils2.d2("RouteContent", "scrollToItem failed, index=-1, effectType=${tn.getSelectedId()}") } finally {
                            synchronized(LogUtils2.state) { if (LogUtils2.state.routeIndex == __newRI2 && LogUtils2.state.secondIndex == __newSI2) { LogUtils2.state.routeIndex = __origRI; LogUtils2.state.secondIndex = __origSI } }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An error from the mode checks, the lookup or the scroll is logged here and never
            // reaches the caller of this lambda.
            LogUtils2.e2("RouteContent", "scrollToItem error", e)
        }
    }

    // Built once per switcher, so the observer gets the same function across recompositions.
    val scrollToItem = remember(switcher) {
        suspend { scrollToItemActualIsSelect() }
    }

    // 观察窗口自适应变化，并滚动到选中的效果项
    SimpleObserveAdaptiveChange(windowStaticStateC, scrollToItem)

    // With windowStaticStateC = 1 each page fills the weighted area it is given. Otherwise it
    // keeps its own size.
    val modifierFs = if (windowStaticStateC == 1) {
        Modifier.fillMaxSize()
    } else {
        Modifier
    }

    // Changing switcher.currentIndex runs AnimatedContent's transition between the old and new
    // page.
    AnimatedContent(
        targetState = switcher.currentIndex,
        modifier = modifier,
    ) {
        when (it) {
            // Each key matches its branch, so pages 0 and 1 and the fallback never share saved
            // state.
            0 -> sv.SaveableStateProvider(0) {
                ManualPage(Modifier.then(modifierFs), switcher.firstMode, windowStaticStateC)
            }

            1 -> sv.SaveableStateProvider(1) {
                AutoPage(Modifier.then(modifierFs), switcher.secondMode, windowStaticStateC)
            }

            else -> sv.SaveableStateProvider(2) {
                ModeBody(Modifier.then(modifierFs), switcher.thirdMode, windowStaticStateC)
            }
        }
    }
}
