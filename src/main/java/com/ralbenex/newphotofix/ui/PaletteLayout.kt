/*
 * Shows a color picker driven by a PaletteColorState that lives as long as this composable.
 * PaletteLayout registers that state with the controller while it is present. It draws nothing
 * while the state is not visible. Clicks start a pick through ColorPicker2 and feed the result
 * back through seekTo. AdapterColorPicker shows the picker either inline or in a modal bottom
 * sheet. ColorPickerContent wires the state's getters and setters to ColorPicker's callbacks.
 */
package com.ralbenex.newphotofix.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.launch

import unnamed.ColorListener2
import unnamed.ColorPicker
import unnamed.ColorPicker2
import unnamed.ColorPickerCallback
import unnamed.PaletteController

@Composable
fun PaletteLayout(
    screenType: Int,
    pickerControl: PaletteController?,
    colorPicker: ColorPicker2,
) {
    val colorState = rememberPaletteState()

    // Keyed on pickerControl, so a new controller first releases the old registration through its
    // handle, then registers colorState again; a null controller registers nothing.
    DisposableEffect(pickerControl) {
        // setPaletteCallback hands back the callback to run when the effect leaves
        val disposeHandle = pickerControl?.setPaletteCallback(colorState)
        onDispose {
            disposeHandle?.invoke()
        }
    }

    // When the state is hidden, this returns before any picker or sheet is composed.
    if (!colorState.isVisible()) return

    val scope = rememberCoroutineScope()
    val requestColor = Color(0xFFF2F2F2)

    // While true, the picker is hidden, since showPicker is its negation, and further clicks do
    // nothing.
    var trackingFlag by remember { mutableStateOf(false) }
    // The lambda reads trackingFlag through the state delegate, so each click sees the current
    // value even though the same lambda is reused across recompositions.
    val onClick = remember(scope, colorPicker, colorState) {
        {
            if (!trackingFlag) {
                trackingFlag = true
                scope.launch {
                    // Waits one frame, so the recomposition that hides the picker can run before
                    // pickColor is called.
                    awaitFrame()
                    val pickerContext = colorPicker.pickColor {}.value.toLong()
                    // 16L is the packed value of Color.Unspecified: nothing was picked
                    if (pickerContext != 16L) {
                        colorState.seekTo(pickerContext)
                    }
                }.invokeOnCompletion {
                    trackingFlag = false
                }
            }
        }
    }

    AdapterColorPicker(screenType, !trackingFlag, colorState, onClick, requestColor)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdapterColorPicker(
    screenType: Int,
    showPicker: Boolean,
    colorState: PaletteColorState,
    onClick: () -> Unit,
    requestColor: Color = Color.Transparent
) {
    // Screen type 1 draws the picker inline, filling its parent; any other value shows it in a
    // modal bottom sheet.
    if (screenType == 1) {
        if (showPicker) {
            ColorPickerContent(Modifier.fillMaxSize(), colorState, onClick, requestColor)
        }
    } else {
        Box(Modifier
            .fillMaxWidth(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Partial expansion is both skipped and refused, so the sheet is only ever fully
            // expanded or hidden.
            val bottomSheetState = rememberModalBottomSheetState(
                skipPartiallyExpanded = true,
                confirmValueChange = { it != SheetValue.PartiallyExpanded }
            )

            if (showPicker) {
                // Dismissing the sheet resets the state; the sheet container takes requestColor,
                // while the content inside keeps its transparent default background.
                ModalBottomSheet(
                    onDismissRequest = remember(colorState) { { colorState.reset() } },
                    modifier = Modifier,
                    sheetState = bottomSheetState,
                    shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
                    containerColor = requestColor,
                    dragHandle = {}
                ) {
                    ColorPickerContent(Modifier, colorState, onClick)
                }
            }
        }
    }
}

@Composable
fun ColorPickerContent(
    modifier: Modifier,
    color: PaletteColorState,
    onClick: () -> Unit,
    requestColor: Color = Color.Transparent
) {
    val mColorHistory = color.getColorHistory()
    val defColor = color.getDefaultColor()

    // Passing a getter rather than a value lets ColorPicker read the current size each time it
    // asks.
    val unit = remember(color) { { color.getColorSize() } }

    val onColorSizeChange = remember(color) { { it: Int -> color.setColorSize(it) } }
    val onPick = remember(onClick) { { onClick() } }
    val pagerReset = remember(color) { { color.reset() } }
    // Reads the default when called, so it can differ from defColor, which was captured at
    // composition.
    val restoreDefault = remember(color) { { color.applyColor(color.getDefaultColor()) } }
    val onColorChange = remember(color) {
        { ii: Color ->
            ii.value.toLong().let {
                color.seekTo(it)
            }
        }
    }

    ColorPicker(
        modifier,
        defColor,
        unit,
        onColorSizeChange,
        mColorHistory,
        onEdit = onPick,
        onClose = pagerReset,
        onConfirm = restoreDefault,
        onColorChange = onColorChange,
        background = requestColor
    )
}

@Composable
fun rememberPaletteState(): PaletteColorState {
    // Kept once per call site across recompositions, but not saved across configuration changes.
    return remember {
        PaletteColorState()
    }
}

/** Reports [Color.Unspecified] to this callback, meaning no color was picked. */
fun ColorPickerCallback.applyUnspecifiedColor(request: ColorListener2) {
    // Passes the packed ULong bits as a Long, the same form that PaletteLayout compares against
    // 16L.
    onColorPicked(Color.Unspecified.value.toLong(), request)
}
