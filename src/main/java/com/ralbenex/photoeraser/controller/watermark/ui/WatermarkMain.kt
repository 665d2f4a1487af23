/*
 * Builds the watermark editing panel in Compose. WatermarkMain animates between a text input row
 * and the style controls, chosen by watermarkState.enabled. Content puts a header above one of
 * five style editors, picked by selectedIndex. EditInputText keeps a local TextFieldValue in step
 * with the state's text. While the field is composed, it lends its FocusRequester to the state so
 * that WatermarkMain can focus it once the enter animation is done. A layoutType of 1 gives a
 * full-height layout; any other value gives a fixed-height or bottom-anchored one.
 */
package com.ralbenex.photoeraser.controller.watermark.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterExitState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.R as CommonR
import com.ralbenex.photoeraser.R

import kotlinx.coroutines.CoroutineScope

import unnamed.FontOpacity
import unnamed.FontSize
import unnamed.FontSpacing
import unnamed.LogUtils2
import unnamed.WatermarkState
import unnamed.consumeOtherPointers
import unnamed.fontFrame
import unnamed.solidShadow

/**
 * Shows the header and the style editor for the current tab; scope is only passed on to
 * WatermarkHead.
 */
@Composable
fun Content(watermarkState: WatermarkState, layoutType: Int, scope: CoroutineScope) {
    // With layoutType 1 the panel takes the full available height; any other value pins it at
    // 260dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (layoutType == 1) Modifier.fillMaxHeight() else Modifier.height(260.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .consumeOtherPointers(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            WatermarkHead(watermarkState, scope)

            // The divider under the header appears only in layoutType 1.
            if (layoutType == 1) {
                HorizontalDivider(color = Color(0x24000000))
            }

            // weight(1f) gives the selected editor all the height left below the header.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // An index outside 0..4 leaves this area empty; for example, 3 shows fontFrame,
                // which, like FontSize, also gets layoutType.
                when (watermarkState.selectedIndex) {
                    0 -> FontTypeface(watermarkState)
                    1 -> FontSize(watermarkState, layoutType)
                    2 -> FontSpacing(watermarkState)
                    3 -> fontFrame(watermarkState, layoutType)
                    4 -> FontOpacity(watermarkState)
                }
            }
        }
    }
}

/**
 * Single-line text editor for the current watermark item, plus a close button that leaves edit
 * mode.
 */
@Composable
fun EditInputText(watermarkState: WatermarkState, layoutType: Int) {
    // Keyed on currentItem, so picking another item rebuilds the value from that item's text with
    // the cursor at the end: "Hello" gives TextRange(5), and a null item gives empty text.
    var inputValue by remember(watermarkState.currentItem) {
        val originText = watermarkState.currentItem?.getText() ?: ""
        mutableStateOf(
            TextFieldValue(
                originText,
                selection = TextRange(originText.length)
            )
        )
    }
    val focusRequester = remember {
        FocusRequester()
    }

    // Outside layoutType 1, the row is padded by the keyboard inset minus the navigation bar
    // inset, which lifts it above the keyboard without counting the bar's height twice.
    Row(
        modifier = Modifier
            .then(if (layoutType == 1) Modifier else Modifier.windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets.navigationBars)))
            .height(52.dp)
            .onFocusChanged {
                // Focus changes are only logged here; nothing else depends on them.
                LogUtils2.log(it)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = 18.dp)
                .background(Color(15, 23, 42, 10), RoundedCornerShape(8.dp))
                .height(30.dp),
            contentAlignment = Alignment.Center
        ) {
            // The state receives only the plain text, while the local value also keeps the
            // selection and composition so the cursor does not jump on each edit.
            BasicTextField(value = inputValue,
                onValueChange = {
                    watermarkState.setWatermarkText(it.text)
                    inputValue = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .focusRequester(focusRequester),
                textStyle = watermarkState.labelTextStyle,
                cursorBrush = SolidColor(colorResource(id = CommonR.color.select_color)),
            )
        }
        // Padding, then size(40), then clickable gives a 40dp touch area; the inner 8dp padding
        // shrinks the shadowed white circle to 24dp.
        Image(
            painter = painterResource(id = R.drawable.ic_close_edit),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 5.dp, end = 16.dp)
                .size(40.dp)
                .clickable {
                    // Clearing enabled makes WatermarkMain animate back to Content.
                    watermarkState.enabled = false
                }
                .padding(8.dp)
                .solidShadow(
                    offsetX = 6.dp,
                    blurRadius = 6.dp,
                    shadowColor = Color(0, 0, 0, 15),
                    backgroundColor = Color.White,
                    shape = CircleShape
                )
        )
    }

    // Keyed on watermarkState, so a new state object gets the requester registered again. The
    // dispose step clears it so the state never holds the requester of a field that has left
    // composition.
    DisposableEffect(watermarkState) {
        watermarkState.focusRequester = focusRequester

        onDispose {
            watermarkState.focusRequester = null
        }
    }
}


/**
 * Entry point: toggles between the input row and the style panel as watermarkState.enabled
 * changes.
 */
@Composable
fun WatermarkMain(watermarkState: WatermarkState, layoutType: Int) {
    // Tied to this composable's lifetime, so coroutines started through it by the header are
    // cancelled when the panel leaves composition.
    val scope = rememberCoroutineScope()

    // In layoutType 1 both states fill the screen from the top; otherwise the smaller content sits
    // at the bottom center while sizes animate.
    AnimatedContent(
        targetState = watermarkState.enabled,
        modifier = Modifier.then(if (layoutType == 1) Modifier.fillMaxSize() else Modifier),
        contentAlignment = if (layoutType == 1) Alignment.TopStart else Alignment.BottomCenter
    ) {
        if (it) {
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {

                EditInputText(watermarkState, layoutType)

                // Request focus for the input once the enter animation has settled.
                LaunchedEffect(this@AnimatedContent.transition) {
                    // The block reads transition state, so the flow re-emits as it changes, with
                    // repeated values dropped. It turns true only once both the target and current
                    // states are Visible, which means the enter animation has finished.
                    snapshotFlow {
                        this@AnimatedContent.transition.targetState == EnterExitState.Visible && this@AnimatedContent.transition.currentState == EnterExitState.Visible
                    }.collect {

                        LogUtils2.log(
                            " === ",
                            this@AnimatedContent.transition.isRunning,
                            this@AnimatedContent.transition.targetState,
                            this@AnimatedContent.transition.currentState,
                            it
                        )

                        // The requester is read through the state, and ?. skips the call while it
                        // is null, for example after the input has been disposed.
                        if (it) {
                            watermarkState.focusRequester?.requestFocus()
                        }
                    }
                }
            }
        } else {
            // Shown whenever enabled is false, including after the close button is tapped.
            Content(watermarkState, layoutType, scope)
        }
    }
}
