/*
 * Composes the portrait hairstyle editor inside a ConstraintLayout scope, taking everything from
 * one HairstyleColorState. The current mode decides which pager fills the card, which bottom-bar
 * icon and colour are highlighted, and whether the switch is enabled. The bottom bar reports its
 * measured height through onGloballyPositioned into local state, and that state pads the expansion
 * panel laid over it. Because of this, the panel's padding catches up one recomposition after the
 * bar's first layout. Callbacks are built inside remember keyed on the state, so the same handler
 * objects survive recomposition until the state changes.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState


import unnamed.HairColorPager
import unnamed.HairExpansionPager
import unnamed.HairSliderLayout
import unnamed.SexButtonColors
import unnamed.SwitchButton

/**
 * 竖屏发型页面的内容, laid out in the portrait panel's ConstraintLayout: the sliders above the
 * card, the colour or hairstyle pager, the expanded hairstyle list over the panel, and the bottom
 * bar (colour, hairstyle, apply/erase switch) whose height pads the list.
 */
@Composable
internal fun ConstraintLayoutScope.HairstylePortraitContent(hairstyleState: HairstyleColorState) {
    // Compared below against 0, 1 and 2. A value of 1 shows the hairstyle pager, and any other
    // value shows the colour pager.
    val stackIndex = hairstyleState.currentMode()
    // 底部栏的高度，用于列表的顶部留白
    var extraTopMargin by remember { mutableStateOf(0.dp) }

    // The sliders' bottom sits 10 dp above the card's top, the card rests on the bar's top, and
    // the panel's top is linked to the bar's top.
    val (mainSurfaceRef, cardRef, panelRef, columnRef) = createRefs()

    HairSliderLayout(
        modifier = Modifier.constrainAs(mainSurfaceRef) {
            absoluteLeft.linkTo(cardRef.absoluteLeft)
            absoluteRight.linkTo(cardRef.absoluteRight)
            bottom.linkTo(cardRef.top, 10.dp)
        },
        state = hairstyleState
    )

    // The card has no horizontal links; only its bottom is tied to the bar.
    Box(
        modifier = Modifier.constrainAs(cardRef) {
            bottom.linkTo(columnRef.top)
        },
        contentAlignment = Alignment.TopStart
    ) {
        // 发型或发色
        if (stackIndex == 1) {
            HairstylePager(hairstyleState = hairstyleState.hairController)
        } else {
            HairColorPager(vg = hairstyleState.colorController)
        }
    }

    // Composed after the card, so it draws over it. Visibility follows
    // hairController.isProcessing.
    HairExpansionPager(
        modifier = Modifier
            .fillMaxSize()
            .constrainAs(panelRef) {
                // The top is linked to the bar's top, then padded down by the bar height plus 10
                // dp; for example, a 60 dp bar gives 70 dp of top padding.
                top.linkTo(columnRef.top)
            }
            .padding(top = extraTopMargin + 10.dp),
        state = rememberLazyGridState(),
        sexColors = SexButtonColors(),
        visible = hairstyleState.hairController.isProcessing,
        selectedHair = { CurrentHairBeanProvider(hairstyleState).currentHairBean() },
        pagingItems = remember(hairstyleState) { HairPagingItemsProvider(hairstyleState) },
        onHairClick = remember(hairstyleState) { HairBeanSelectionHandler(hairstyleState) },
        isMan = hairstyleState.hairController.isManState.value,
        onSelect = remember(hairstyleState) { BooleanFlagHandler(hairstyleState) },
        onClose = remember(hairstyleState) { ResetSelectionAction(hairstyleState) },
    )

    // Captured here because the positioning callback below runs outside composition and needs it
    // to turn pixels into dp.
    val density = LocalDensity.current

    // onGloballyPositioned comes before the padding in the chain, so the reported height includes
    // the 20 dp bottom padding.
    val updatedModifier = Modifier
        .constrainAs(columnRef) {
            bottom.linkTo(parent.bottom)
        }
        .onGloballyPositioned { layoutCoordinates ->
            extraTopMargin = with(density) { layoutCoordinates.size.height.toDp() }
        }
        .background(hairstyleState.hairStore.backgroundColor)
        .fillMaxWidth()
        .padding(bottom = 20.dp)

    // The children are the colour button, the hairstyle button and the switch, in that order. The
    // measure policy is remembered without keys, so one instance is kept. The switch is enabled
    // only in modes 0 and 2.
    Layout(
        modifier = updatedModifier,
        content = {
            TextImage(
                modifier = Modifier.clickable(onClick = remember(hairstyleState) { SetModeZeroAction(hairstyleState) }),
                text = R.string.hair_color,
                icon = if (stackIndex == 0) R.drawable.ic_bb_hair_color_selected else R.drawable.ic_bb_hair_color,
                color = hairstyleState.pickColor(stackIndex == 0)
            )
            TextImage(
                modifier = Modifier.clickable(onClick = remember(hairstyleState) { SetModeOneAction(hairstyleState) }),
                text = R.string.hairstyle,
                icon = if (stackIndex == 1) R.drawable.ic_bb_hairstyle_selected else R.drawable.ic_bb_hairstyle,
                color = hairstyleState.pickColor(stackIndex == 1)
            )

            val isEnableAux2 = hairstyleState.currentMode() == 2 || hairstyleState.currentMode() == 0
            SwitchButton(
                enabled = isEnableAux2,
                selected = hairstyleState.stackController.state,
                onCLick = remember(hairstyleState) { TabIndexChangeHandler(hairstyleState) },
                shouldTipShow = remember(hairstyleState) { IsSelectionActiveGetter(hairstyleState) },
                tipDone = remember(hairstyleState) { ClearFlagAction(hairstyleState) },
            )
        },
        measurePolicy = remember { AlignRowMeasurePolicy() }
    )
}
