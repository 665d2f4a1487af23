/*
 * Compose UI that shows and takes the crop size in pixels, wired to a CropView in both directions.
 * The crop-change listener fills two digit-only fields unless one has focus. On Done, the fields
 * are parsed and checked against 1 px and the loaded image size, and then either a snackbar
 * warning is shown or the crop size is set, in a coroutine from the composition scope. A collector
 * on the IME inset clears focus through a ref that tracks the current FocusManager.
 */
package com.ralbenex.commont.render.crop

import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import unnamed.CropView
import kotlin.math.roundToInt

/** A size packed as Compose packs an IntSize, as the size warnings take it (see formatSize). */
private fun packSize(width: Int, height: Int): Long = (width.toLong() shl 32) or (height.toLong() and 0xFFFFFFFFL)

/**
 * The crop's size in image pixels, shown and edited as width × height: it follows the crop frame
 * while not being edited; a typed size is applied to [cropView] on Done, or refused with a warning
 * when a side is below 1 px or beyond the image ([getImageSize]). A newer warning replaces a
 * showing one; the keyboard closing ends the editing.
 */
@Composable
fun CropSizeSelector(
    getImageSize: suspend () -> IntSize?,
    cropView: CropView,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Starts at null and reloads when getImageSize changes; while it is null, apply skips the
    // upper-bound check.
    val imageSize by produceState<IntSize?>(null, getImageSize) { value = getImageSize() }
    var widthText by remember { mutableStateOf("") }
    var heightText by remember { mutableStateOf("") }
    // True while a field has focus, set through SizeField's focus callback.
    var editing by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // Handed to every mutation that apply launches.
    val mutex = remember { MutatorMutex() }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Remembered once and refreshed on every recomposition, so the long-lived collector below
    // reaches the current FocusManager without restarting.
    val focusManagerRef = remember { Ref<FocusManager>() }
    focusManagerRef.value = focusManager

    DisposableEffect(cropView) {
        // Keyed on cropView, so a new view gets the listener. Frame changes update the text only
        // while not editing, so typed digits are kept; a 199.6 × 100.4 crop shows 200 and 100.
        cropView.setOnCropChanged { size ->
            if (!editing) {
                widthText = size.width.roundToInt().toString()
                heightText = size.height.roundToInt().toString()
            }
        }
        // Returned as the effect's result, so its disposal runs when cropView changes or this
        // leaves the composition.
        CropViewDisposable(cropView)
    }

    // The keyboard closing (its inset back to 0) ends the editing.
    val density = LocalDensity.current
    val ime = WindowInsets.ime
    LaunchedEffect(ime, density) {
        // Each new IME bottom inset in pixels goes to the collector; density is a key because it
        // changes that conversion.
        snapshotFlow { ime.getBottom(density) }.collect(FocusClearCollector<Int>(focusManagerRef))
    }

    fun apply() {
        // Empty text, or digits beyond Int range such as 99999999999, parse to null and become 0,
        // which the too-small branch refuses.
        val width = widthText.toIntOrNull() ?: 0
        val height = heightText.toIntOrNull() ?: 0
        val limit = imageSize
        scope.launch {
            // Too small is checked first, so 0 × 5000 on a 4000 × 3000 image warns that it is too
            // small. A size of 5000 × 100 warns that it is too large and passes 4000 × 3000, shown
            // as 4000×3000.
            when {
                width < 1 || height < 1 ->
                    TooSmallSnackbarMutation(mutex, snackbarHostState, context, packSize(1, 1)).invoke()
                limit != null && (width > limit.width || height > limit.height) ->
                    TooLargeSnackbarMutation(mutex, snackbarHostState, context, packSize(limit.width, limit.height)).invoke()
                else -> {
                    // Invoked with the same mutex as the warnings, before the typed size reaches
                    // cropView.
                    NoOpMutation(mutex).invoke()
                    cropView.setCropSize(Size(width.toFloat(), height.toFloat()))
                }
            }
        }
        // Runs at once, not after the coroutine; losing focus sets editing to false, so later
        // frame changes show in the fields again.
        focusManager.clearFocus()
    }

    Column(modifier = modifier.padding(8.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Non-digits are dropped as they are typed, so 12a-3 becomes 123 and typed text keeps
            // no sign.
            SizeField(widthText, { widthText = it.filter(Char::isDigit) }, { editing = it }, ::apply)
            Text(text = "×", color = Color.White, fontSize = 14.sp)
            SizeField(heightText, { heightText = it.filter(Char::isDigit) }, { editing = it }, ::apply)
        }
        SnackbarHost(hostState = snackbarHostState)
    }
}

/**
 * A 64dp numeric field whose Done key calls onDone and whose focus changes are reported to
 * onEditing.
 */
@Composable
private fun SizeField(
    value: String,
    onValueChange: (String) -> Unit,
    onEditing: (Boolean) -> Unit,
    onDone: () -> Unit,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        textStyle = TextStyle(color = Color.White, fontSize = 14.sp, textAlign = TextAlign.Center),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        modifier = Modifier
            .width(64.dp)
            .background(Color(0x66000000), RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 4.dp)
            .onFocusChanged { onEditing(it.isFocused) },
    )
}
