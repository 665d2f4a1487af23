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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.ralbenex.body.R
import com.ralbenex.bodybeautify.controller.hairstyle.state.HairstyleColorState

import kotlinx.coroutines.channels.Channel

import unnamed.HairColorPager
import unnamed.HairExpansionPager
import unnamed.SettingPanel
import unnamed.SwitchButton

/**
 * 竖屏发型页面的内容
 */
internal class HairstylePortraitContent(
    private val recomposeTrigger: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource?>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val auxEnabled: MutableState<Boolean>,
    private val aux2Enabled: MutableState<Boolean>,
    private val hairstyleState: HairstyleColorState,
    private val onClickHairStyle:()->Unit
) {

    @Composable
    operator fun invoke() {
        // Written on every composition. Unit always equals Unit, so readers of recomposeTrigger
        // see this as a change only if the state treats equal values as different.
        recomposeTrigger.value = Unit
        // Marks the first composition as the source. A value that is already set is left alone.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears constraints recorded by the previous composition, so each pass rebuilds them
        // instead of adding to the old ones.
        scope.reset()

        val stackIndex = hairstyleState.currentMode()
        // 底部栏的高度，用于列表的顶部留白
        var extraTopMargin by remember { mutableStateOf(0.dp) }

        // The refs come back in the order they are destructured. Each name must keep matching its
        // constrainAs use below.
        val (mainSurfaceRef, cardRef, panelRef, columnRef) = scope.createRefs()

        SettingPanel(
            modifier = with(scope) {
                Modifier.constrainAs(mainSurfaceRef) {
                    // Centres the panel horizontally on the card and keeps it 10dp above the card.
                    absoluteLeft.linkTo(cardRef.absoluteLeft)
                    absoluteRight.linkTo(cardRef.absoluteRight)
                    bottom.linkTo(cardRef.top, 10.dp)
                }
            }, hairstyleState = hairstyleState
        )

        Box(
            modifier = with(scope) {
                Modifier.constrainAs(cardRef) {
                    // The card sits directly on top of the bottom row, whatever height the row
                    // has.
                    bottom.linkTo(columnRef.top)
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // 发型或发色
            if (stackIndex == 1) {
                // Index 1 shows hairstyles. Any other index, including 2, shows colours.
                HairstylePager(
                    hairController = hairstyleState.hairController,
                    onExpanded = onClickHairStyle
                )
            } else {
                HairColorPager(
                    colorController = hairstyleState.colorController
                )
            }
        }

        HairExpansionPager(
            modifier = with(scope) {
                Modifier
                    .fillMaxSize()
                    .constrainAs(panelRef) {
                        // The pager starts at the row's top, and its top padding adds the row's
                        // measured height plus 10dp. For example, a 60dp row gives 70dp. On the
                        // first frame the height is still 0, so the padding is only 10dp.
                        top.linkTo(columnRef.top)
                    }
            }
                .padding(top = extraTopMargin + 10.dp),
            lazyGridState = rememberLazyGridState(),
            deleteAuto = hairstyleState.hairStore.items(),
            isLastAutoUserSelfie = hairstyleState.hairController.isLastAutoUserSelfie(),
            auxSelection = CurrentHairBeanProvider(hairstyleState),
            firstAuxItem = { hairstyleState.hairController },
            selectAuxItem = remember(hairstyleState) { HairBeanSelectionHandler(hairstyleState) },
            isExpandSelfieCenter = hairstyleState.hairController.expandSelfieCenterState().value,
            expandUserSelfieCenterFun = remember(hairstyleState) { BooleanFlagHandler(hairstyleState) },
            delClickItem = remember(hairstyleState) { ResetSelectionAction(hairstyleState) },
        )

        val density = LocalDensity.current

        val updatedModifier =
            with(scope) {
                Modifier.constrainAs(columnRef) {
                    bottom.linkTo(parent.bottom)
                }
            }
                .onGloballyPositioned { layoutCoordinates ->
                    extraTopMargin = with(density) { layoutCoordinates.size.height.toDp() }
                }
                .background(hairstyleState.hairStore.backgroundColor)
                .fillMaxWidth()
                .padding(bottom = 20.dp)

        Layout(
            modifier = updatedModifier,
            content = {
                HairColorItems(
                    modifier = Modifier.clickable {
                        // A new action object is built on each click, so it holds no state between
                        // clicks.
                        SetModeZeroAction(hairstyleState).setModeZero()
                    },
                    titleRes = R.string.hair_color,
                    iconRes =  if (stackIndex == 0) R.drawable.ic_bb_hair_color_selected  else  R.drawable.ic_bb_hair_color,
                    selected = hairstyleState.getStackTimeout(stackIndex == 0  )
                )
                HairColorItems(
                    Modifier.clickable {
                        SetModeOneAction(hairstyleState).setModeOne()
                    },
                    titleRes = R.string.hairstyle,
                    iconRes =  if (stackIndex == 1) R.drawable.ic_bb_hairstyle_selected  else  R.drawable.ic_bb_hairstyle ,
                    selected = hairstyleState.getStackTimeout(stackIndex == 1 )
                )


                val isEnableAux2 = hairstyleState.currentMode() == 2 || hairstyleState.currentMode() ==0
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

        // SideEffect runs after every successful composition. The sender is rebuilt only when
        // scope or channel changes.
        val changedScope = scope
        SideEffect(
            remember(changedScope, channel) {
                HairstylePortraitContentSender(
                    scope = changedScope,
                    auxEnabled = auxEnabled,
                    aux2Enabled = aux2Enabled,
                    channel = channel
                )
            }
        )
    }
}
