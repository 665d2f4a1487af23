/*
 * Builds the facial remodeling editing panel in Compose. A style chosen by page supplies the
 * modifiers, sizes and paddings for a container whose slots all read from one
 * FacialRemodelingState and call back into it: category selector, effect list, slider, skin switch
 * and face-edit button. While the effect list is composed, a listener on state.controller scrolls
 * that list to the top on axis 1 notices, and the listener is removed when the effect is disposed.
 * While state.isLoading is true, a dialog asks whether to abandon editing.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.bodybeautify.controller.facialremodeling.FacialRemodelingDispatcher
import com.ralbenex.commont.base.windowadapter.WindowMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.AbandonEditing
import unnamed.AppFeatures
import unnamed.CategorySelector
import unnamed.FacialRemodelingContainer
import unnamed.FacialRemodelingEffectList
import unnamed.FacialRemodelingEffectStyle
import unnamed.FacialRemodelingSingleFaceEditButton
import unnamed.FacialRemodelingSlider
import unnamed.FacialRemodelingState
import unnamed.FacialRemodelingStyle
import unnamed.SkinSegmentationSwitch
import unnamed.WithNoRippleIndication
import unnamed.consumeOtherPointers

/**
 * page picks the style and is also passed to the container and the face-edit button.
 * onPageSelected writes the chosen index back into state.selectedIndex, so paging is held in state
 * and not here.
 */
@Composable
fun FacialRemodelingUI(
    page: Int,
    state: FacialRemodelingState,
    modifier: Modifier = Modifier
) {
    // Remembered per page, so the style is rebuilt only when page changes.
    val s = rememberFacialRemodelingStyle(page)
    // Created here and not inside a slot, so scroll coroutines launched by the listener are
    // cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope()
    // In the center slot, DisposableEffect is keyed on state. Passing a new state object disposes
    // the old listener and registers a new one against the same remembered listState.
    FacialRemodelingContainer(
        modifier = modifier.then(s.rootModifier).consumeOtherPointers(),
        page = page,
        top = {
            CategorySelector(
                state.types,
                state.categoryType,
                state.isNotFaceSelectMode,
                state::onCategorySelected,
                s.categoryModifier,
                s.categoryPadding,
                s.categoryTextSize
            )
        },
        center = {
            val listState = rememberLazyListState()
            DisposableEffect(state) { registerPageListener(state, scope, listState, this) }
            FacialRemodelingEffectList(
                modifier = s.effectModifier,
                listState = listState,
                items = state.categoryItems,
                style = s.effectStyle,
                type = state.currentDataType,
                startLoading = state::clickResetEffect,
                changeSelectItem = state::onEffectSelected
            )
        },
        sliderBottom = {
            FacialRemodelingSlider(
                state.currentValue,
                state.sliderRange,
                state::onSliderValueChange,
                state::onSliderTouchStart,
                state::onSliderTouchEnd,
                s.sliderModifier
            )
        },
        skinSwitch = {
            SkinSegmentationSwitch(s.skinSwitchModifier,state.isSkinTabSelected, state.isStrengthAboveHalf, state::onSkinSegmentationSwitchChanged)
        },
        buttonBottom = {
            FacialRemodelingSingleFaceEditButton(
                s.footerModifier,
                state.isShowFaceSelector,
                page,
                state.canAddMoreFaces,
                state.isFaceSelectMode,
                initialPopupVisible = state::needShowSelectFaceTip,
                onClick = state::onToggleSelectFaceButtonChange
            )
        },
        onPageSelected = { state.selectedIndex = it }
    )
    // The dialog stays composed only while isLoading is true. Hiding it depends on the state calls
    // below changing that flag.
    if (state.isLoading) {
        // A tap outside runs the same call as answering no, so either way only the dialog is
        // dismissed.
        Dialog(onDismissRequest = state::dismissResetEffectDialog) {
            WithNoRippleIndication {
                // isAbandonEnabled() is read again on each recomposition of this block, not
                // cached.
                AbandonEditing(
                    AppFeatures.isAbandonEnabled(),
                    {
                        // true resets to the default type, and false just closes the dialog while
                        // keeping current edits.
                        if (it) {
                            state.selectDefaultType()
                        } else {
                            state.dismissResetEffectDialog()
                        }
                    },
                )
            }
        }
    }

}

@Composable
fun rememberFacialRemodelingStyle(page: Int): FacialRemodelingStyle =
    remember(page) {
        // The WPA branch sets a full-size white root, a 40.dp category bar, a padded slider and an
        // explicit effect style. The other branch leaves rootModifier and effectStyle to
        // FacialRemodelingStyle's defaults.
        if (WindowMode.Companion.getWPA(page)) {
            FacialRemodelingStyle(
                rootModifier = Modifier.fillMaxSize().background(Color.White),
                categoryModifier = Modifier.height(40.dp),
                effectModifier = Modifier.background(Color(0xFFFBFBFB)),
                sliderModifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                categoryTextSize = 11.sp,
                effectStyle = FacialRemodelingEffectStyle(0.dp, 68.dp, 14.dp, 70.dp, 8.dp, 40.dp, 20.dp, 10.sp)
            )
        } else {
            // This branch uses a 44.dp category bar on a light background, a 44.dp slider strip
            // with a translucent white backing and 12.dp footer padding.
            FacialRemodelingStyle(
                categoryModifier = Modifier.height(44.dp).background(Color(0xFFFBFBFB)),
                effectModifier = Modifier.background(Color(0xFFFBFBFB)),
                sliderModifier = Modifier
                    .background(Color(0x99FFFFFF))
                    .fillMaxWidth()
                    .padding(horizontal = 18.dp)
                    .height(44.dp),
                footerModifier = Modifier.padding(12.dp),
                categoryPadding = PaddingValues(horizontal = 10.dp),
                categoryTextSize = 12.sp
            )
        }
    }

// 收到 axis == 1 的通知时，将效果列表滚动回顶部
private fun scrollToTopOnPageChange(
    scope: CoroutineScope,
    listState: LazyListState,
    axis: Int
) {
    // animateScrollToItem suspends, so it runs in scope. With axis 0 or 2 nothing happens, and
    // with axis 1 the list animates to index 0.
    if (axis == 1) scope.launch { listState.animateScrollToItem(0) }
}

/**
 * Gives DisposableEffect its result. Registration happens now, and the returned dispose undoes it.
 */
private fun registerPageListener(
    state: FacialRemodelingState,
    scope: CoroutineScope,
    listState: LazyListState,
    disposable: DisposableEffectScope
): DisposableEffectResult {
    // The same instance l is kept, so removeListener later receives exactly the object that was
    // added.
    val l = FacialRemodelingDispatcher.Listener { axis -> scrollToTopOnPageChange(scope, listState, axis) }
    state.controller.addListener(l)
    return object : DisposableEffectResult {
        override fun dispose() {
            // Runs when the state key changes or the center slot leaves composition, so the
            // controller stops calling into a listState that is no longer shown.
            state.controller.removeListener(l)
        }
    }
}
