package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.body.R
import unnamed.HairColorPagerGrid
import unnamed.HairExpansionPager
import unnamed.HairSliderLayout
import unnamed.SexButtonColors
import unnamed.SwitchButton

/**
 * Builds the landscape hair editor inside a ConstraintLayout from a slider box, a content box, an
 * expansion pager, a tab bar with two tabs and a switch, and a 1dp divider. Placement chains
 * through refs: the divider is constrained against the bar, the content box against the divider
 * and the slider box, and the expansion pager against the content box. The mode read from vm picks
 * the content, the tab icons and the tab colors. Each Action object is wrapped in remember(vm), so
 * the same instance survives recomposition until vm changes.
 */
@Composable
internal fun ConstraintLayoutScope.HairstyleLandscapeContent(vm: HairstyleColorState) {
    // Read once per composition. A value of 1 shows the hairstyle pager and any other value shows
    // the color grid. The values 0 and 1 also pick the highlighted tab, so for mode 2 the grid
    // shows and neither tab is highlighted.
    val stackIndex = vm.currentMode()
    // All five refs are created up front because the content box names line and layout before the
    // composables that own them are declared.
    val (layout, grid, slider, bar, line) = createRefs()

    Box(
        modifier = Modifier.constrainAs(layout, FillWidthBottomConstraints),
        contentAlignment = Alignment.TopStart,
    ) {
        HairSliderLayout(state = vm)

    }

    Box(
        modifier = Modifier.constrainAs(grid, BetweenReferencesConstraints(line, layout)),
        contentAlignment = Alignment.TopCenter,
    ) {
        if (stackIndex == 1) HairstylePager(hairstyleState = vm.hairController, bottomPadding = 0.dp)
        else HairColorPagerGrid(vg = vm.colorController, belowNavBarHeight = 0.dp)
    }

    // selectedHair builds a fresh CurrentHairBeanProvider on each call rather than a remembered
    // one. Visibility follows hairController.isProcessing.
    HairExpansionPager(
        modifier = Modifier
            .fillMaxSize()
            .constrainAs(slider, BelowReferenceWithMarginConstraints(grid)),
        state = rememberLazyGridState(),
        sexColors = SexButtonColors(),
        visible = vm.hairController.isProcessing,
        selectedHair = { CurrentHairBeanProvider(vm).currentHairBean() },
        pagingItems = remember(vm) { HairPagingItemsProvider(vm) },
        onHairClick = remember(vm) { ApplyHairBeanAction(vm) },
        isMan = vm.hairController.isManState.value,
        onSelect = remember(vm) { SetFlagAction(vm) },
        onClose = remember(vm) { CloseListAction(vm) }
    )

    // The row is placed by a custom measure policy remembered without a key, so one instance is
    // kept for the composable's lifetime. The switch's enabled check re-reads currentMode rather
    // than using stackIndex, and allows modes 0 and 2 but not 1.
    Layout(
        modifier = Modifier
            .constrainAs(bar, FillWidthTopConstraints)
            .background(vm.hairStore.backgroundColor)
            .fillMaxWidth()
            .padding(top = 10.dp, bottom = 10.dp),
        content = {
            TextImage(
                modifier = Modifier.clickable(onClick = remember(vm) {
                    SetModeZeroAction(vm)
                }),
                text = R.string.hair_color,
                icon = if (stackIndex == 0) R.drawable.ic_bb_hair_color_selected else R.drawable.ic_bb_hair_color,
                color = vm.pickColor(stackIndex == 0)
            )

            TextImage(
                modifier = Modifier.clickable(onClick = remember(vm) {
                    SetModeOneAction(vm)
                }),
                text = R.string.hairstyle,
                icon = if (stackIndex == 1) R.drawable.ic_bb_hairstyle_selected else R.drawable.ic_bb_hairstyle,
                color = vm.pickColor(stackIndex == 1)
            )

            SwitchButton(
                enabled = vm.currentMode() == 2 || vm.currentMode() == 0,
                selected = vm.stackController.state,
                onCLick = remember(vm) { SelectIndexAction(vm) },
                shouldTipShow = remember(vm) { IsSelectionEnabledProvider(vm) },
                tipDone = remember(vm) { ClearFlagAction(vm) }
            )
        },
        measurePolicy = remember { AlignRowMeasurePolicy() }
    )

    // Translucent black divider. The content box's constraints reference this divider's ref.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Color(0x24000000))
            .constrainAs(line, BelowReferenceConstraints(bar)),
    )
}
