/*
 * Builds the portrait hairstyle screen inside a ConstraintLayout scope supplied by the caller: a
 * mode bar pinned to the top, a control container below it, a slider below that, and an item list
 * laid from the bar's top. The mode read from HairstyleColorState picks which pager fills the
 * container and which bar icon is highlighted, and clicks write back into that state. The bar's
 * measured height is kept in remembered state and pads the list down past the bar. The scope is
 * reset before children are emitted and its helper hash is compared afterwards, so onLayoutChanged
 * runs only when this pass changed the constraints.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ralbenex.bodybeautify.controller.hairstyle

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState
import com.ralbenex.body.R

import unnamed.HairColorPager
import unnamed.HairExpansionPager
import unnamed.HairSliderLayout
import unnamed.SwitchButton

/**
 * Holds no state of its own; every piece of screen state is read from hairstyleState on each call.
 */
class HairstyleContentPortraitLayout(
    private val layoutFlag: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onLayoutChanged: () -> Unit,
    private val hairstyleState: HairstyleColorState,
    private val onPagerClose: () -> Unit
) {

    @Composable
    operator fun invoke() {
        layoutFlag.value = Unit
        // Recorded before reset and the constrainAs calls so the check at the end compares the
        // helpers before and after this pass.
        val contentHash = scope.helpersHashCode
        with(scope) {
            // Clears the previous pass's constraints so createRefs and constrainAs start from an
            // empty scope on each composition.
            reset()
            // Mode 0 highlights the colour tab and mode 1 the hairstyle tab; mode 2 shows the
            // colour pager with neither icon selected.
            val mode = hairstyleState.currentMode()
            // Starts at 0.dp, so until the bar is first measured the list sits only 10dp below the
            // bar's top.
            val colorButtonHeight = remember { mutableStateOf(0.dp) }
            val (mainBox, controlContainer, slideList, labelBox) = createRefs()

            // slide Box
            HairSliderLayout(Modifier.constrainAs(mainBox) { top.linkTo(controlContainer.bottom) }, hairstyleState)

            // control container
            val contentBox = Modifier.constrainAs(controlContainer) { top.linkTo(labelBox.bottom) }
            Box(modifier = contentBox, contentAlignment = Alignment.TopStart) {
                // Only mode 1 shows the hairstyle pager; modes 0 and 2 both fall through to the
                // colour pager.
                if (mode == 1)  {
                    HairstylePager(hairController = hairstyleState.hairController, onClose = onPagerClose)
                } else {
                    HairColorPager(colorController = hairstyleState.colorController)
                }
            }

            // hairstyle or color list
            with(Modifier) {
                // Linked to the bar's top rather than its bottom, so the padding alone clears the
                // bar: a 60px bar at density 2 is 30dp, giving 40dp of top padding.
                val styleModifier = fillMaxSize().constrainAs(slideList) {
                    top.linkTo(labelBox.top)
                }.padding(top = colorButtonHeight.value + 10.dp)
                val pagerState = rememberLazyGridState()

                // The bean and colour are passed as lambdas, so the pager reads hairController's
                // current values at call time instead of values captured here.
                HairExpansionPager(
                    modifier = styleModifier,
                    pagerState = pagerState,
                    colorItems = hairstyleState.hairStore.colorItems,
                    isUnpack = hairstyleState.hairController.isUnpack,
                    onHairItem = {
                        hairstyleState.hairController.currentHairBean.value
                    },
                    selectedColor = {
                        hairstyleState.hairController.getSelectedColor()
                    },
                    onSelectedHairBean = { bean ->
                        hairstyleState.hairController.seletedHairBean(bean)
                    },
                    isSelecteMode = hairstyleState.hairController.selectMode.value,
                    updateUnpack = { flag ->
                        hairstyleState.hairController.setUnpack(flag)
                    },
                    onReset = {
                        hairstyleState.hairController.reset()
                    }
                )
            }


            with(Modifier) {
                var density = LocalDensity.current
                // mode switch bar; its measured height offsets the list below it
                val styleModifier = constrainAs(labelBox) { top.linkTo(parent.top) }
                    .onGloballyPositioned { coordinates ->
                        with(density) {
                            // Converts pixels to dp with the captured density; writing this state
                            // recomposes the list with the new padding.
                            colorButtonHeight.value = coordinates.size.height.toDp()
                        }
                    }
                    .background( hairstyleState.hairStore.backgroundColor)
                    .fillMaxWidth()
                    .padding(bottom = 20.dp)

                // Remembered so each recomposition reuses one policy instance.
                val measurePolicy = remember { AlignRowMeasurePolicy() }
                Layout(content = {
                    //hairColor
                    TextImage(
                        Modifier
                            .clickable(onClick = hairstyleState ::setModeZero),
                        R.string.hair_color, if (mode == 0) R.drawable.ic_bb_hair_color_selected else R.drawable.ic_bb_hair_color,
                        color = hairstyleState.getStackTimeout(mode == 0)
                    )

                    //hairstyle
                    TextImage(
                        Modifier.clickable(onClick = hairstyleState::setModeOne),

        R.string.hairstyle, if (mode == 1) R.drawable.ic_bb_hairstyle_selected else R.drawable.ic_bb_hairstyle,

        color = hairstyleState.getStackTimeout(mode == 1)
                    )

                    SwitchButton(
                        isColorPanel = (hairstyleState.currentMode() == 2 || hairstyleState.currentMode() == 0),
                        isStack = hairstyleState.stackController.stackCount,
                        setPager = hairstyleState::setPage,
                        getPage = hairstyleState::getStackPage,
                        onReset = hairstyleState::clearStackPage
                    )
                }, modifier = styleModifier, measurePolicy = measurePolicy)
            }
            if (contentHash != scope.helpersHashCode) {
                // SideEffect runs only after the composition commits, so the callback fires once
                // per pass that actually altered the scope's helpers.
                SideEffect(onLayoutChanged)
            }
        }
    }
}
