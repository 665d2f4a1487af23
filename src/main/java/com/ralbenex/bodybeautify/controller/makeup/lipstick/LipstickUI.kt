/*
 * Shows the lipstick material list from a LipstickController and adds a vertical style picker to
 * the nearest enclosing ScaffoldLayout as a separate ComposeView that runs under this
 * composition's context. The picker draws only while an item is selected. It stays in step with
 * the controller in both directions: the pager's target page calls selectStyle, and the
 * controller's index listener scrolls the pager. The child view is added when its effect starts
 * and removed when the effect is disposed.
 */
package com.ralbenex.bodybeautify.controller.makeup.lipstick

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.ralbenex.commont.adapter.ScaffoldLayout
import com.ralbenex.commont.base.windowadapter.WindowMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.LipstickController
import unnamed.LipstickStyleMaterial
import unnamed.MakeupMaterialList
import unnamed.TelsaTecColors

@Composable
fun LipstickUI(modifier: Modifier, controller: LipstickController, windowMode: Int) {
    val materials = controller.getItems()
    val selected = controller.getSelectedItem()
    MakeupMaterialList(
        modifier = modifier,
        mode = windowMode,
        factory = controller,
        selected = selected,
        list = materials,
        onClick = controller::setSelectedItem
    )
    // The selector is placed in the ScaffoldLayout rather than next to the list, so it is
    // positioned by that layout and not by modifier.
    controller.InstallLipstickStyleSelector(windowMode)
}

@Composable
private fun LipstickController.InstallLipstickStyleSelector(windowMode: Int) {
    // With no ScaffoldLayout ancestor, no selector is installed at all.
    val rootView = findRootView()
    if (rootView != null) {
        // The effect is keyed only on rootView, so the child content reads windowMode through this
        // state and picks up new values without the view being rebuilt.
        val windowModeState = rememberUpdatedState(windowMode)
        // Passing this context lets the child ComposeView share this composition's locals and
        // recompose with it.
        val parentComposition = rememberCompositionContext()

        DisposableEffect(rootView) {
            val childView = ComposeView(rootView.context).apply {
                setParentCompositionContext(parentComposition)
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnDetachedFromWindow
                )
                val layoutParams = ScaffoldLayout.ScaffoldLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.roleType = 5
                setContent { LipstickStyleSelector(windowModeState.value) }
                rootView.addView(this, layoutParams)
            }
            // A change of rootView removes the old child view before a new one is added.
            onDispose {
                rootView.removeView(childView)
            }
        }
    }
}

// Walks up the view parents to the nearest ScaffoldLayout.
@Composable
private fun findRootView(): ScaffoldLayout? {
    val view = LocalView.current
    // The ancestor is looked up once per call site from the first composed view. The sequence ends
    // at the first ScaffoldLayout or at a parent that is not a View, giving null in the second
    // case.
    return remember {
        generateSequence<View>(view) { v ->
            if (v is ScaffoldLayout) null else v.parent as? View
        }.firstOrNull { it is ScaffoldLayout } as ScaffoldLayout?
    }
}

@Composable
private fun LipstickController.LipstickStyleSelector(windowMode: Int) {
    val stateHolder = rememberSaveableStateHolder()
    if (getSelectedItem() != null) {
        // rememberPagerState is saveable, so under this fixed key the pager position is kept when
        // the selection is cleared and later set again.
        stateHolder.SaveableStateProvider("LipstickStyleSelector") {
            LipstickStyleSelectorContent(windowMode)
        }
    }
}

@Composable
private fun LipstickController.LipstickStyleSelectorContent(windowMode: Int) {
    val scope = rememberCoroutineScope()
    // Read only once; later index changes arrive through the index listener.
    val initialIndex = remember { getSelectedIndex() }
    val pagerState = rememberPagerState(initialPage = initialIndex) {
        styles.size
    }

    val compact = WindowMode.Companion.getWPA(windowMode)
    val itemSize = if (compact) 60.dp else 44.dp
    val unselectedItemSize = if (compact) 46.dp else 32.dp
    val itemSpacing = 0.dp
    // With compact sizes, 60dp * 4 gives 240dp and padding (240 - 60) / 2 = 90dp, so one page sits
    // centred. The other sizes give 176dp and 66dp.
    val pagerHeight = itemSize * 4 + itemSpacing * 4
    val contentPadding = (pagerHeight - itemSize) / 2

    Box(modifier = Modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
        LaunchedEffect(this@LipstickStyleSelectorContent, pagerState) {
            // snapshotFlow emits the current target first, so selectStyle also runs for the
            // initial page. During a fling, the destination is reported before scrolling settles.
            snapshotFlow { pagerState.targetPage }
                .collect { page -> selectStyle(styles[page]) }
        }
        DisposableEffect(this@LipstickStyleSelectorContent, pagerState) {
            val indexChangeListener: (Int) -> Unit = { position ->
                scope.launch(Dispatchers.Main.immediate) {
                    // The jump changes targetPage, which sends selectStyle back through the flow
                    // above.
                    pagerState.scrollToPage(position)
                }
            }

            setIndexListener(indexChangeListener)
            // The same lambda instance is passed so the controller can match the listener it
            // registered.
            onDispose { clearIndexListener(indexChangeListener) }
        }
        VerticalPager(
            state = pagerState,
            modifier = Modifier.height(pagerHeight),
            contentPadding = PaddingValues(vertical = contentPadding),
            pageSpacing = itemSpacing,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { page ->
            val style = styles[page]
            val isSelected = style == getSelectedStyle()
            Box(modifier = Modifier.fillMaxHeight(), contentAlignment = Alignment.Center) {
                // Arguments are positional, so the smaller size fills the unselected slot and
                // itemSize is used for the selected item.
                LipstickStyleItem(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    style,
                    isSelected,
                    unselectedItemSize,
                    itemSize,
                ) {
                    // Selection happens at once; the animated scroll then reports the same page
                    // through targetPage.
                    selectStyle(style)
                    scope.launch {
                        pagerState.animateScrollToPage(page)
                    }
                }
            }
        }
    }
}

@Composable
private fun LipstickStyleItem(
    modifier: Modifier,
    material: LipstickStyleMaterial,
    isSelected: Boolean,
    itemSize: Dp,
    selectedItemSize: Dp,
    onClick: () -> Unit
) {
    // The corner radius is 12 percent of the item size.
    val shape = RoundedCornerShape(12)
    // Selected items grow to the larger size and get a border drawn outside the clip, so the
    // border stays visible.
    val itemBorder = if (isSelected) {
        Modifier
            .size(selectedItemSize)
            .border(2.dp, TelsaTecColors.primaryColor, shape)
    } else {
        Modifier.size(itemSize)
    }
    Box(
        modifier = modifier
            .then(itemBorder)
            .clip(shape)
            .clickable(interactionSource = null, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = material.iconRes,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
