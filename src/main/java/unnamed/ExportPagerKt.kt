/*
 * Builds the export screen as a column with a fixed header, a scrollable pager of option sections,
 * and a spacer as tall as the navigation bar. ExportPager gives each section its own state holder
 * (format, size controller, quality, watermark), and the sections read and change those holders
 * directly. Callbacks carry the close tap, the tap on the VIP offer, and the choice made in the
 * export selector back to the caller. The quality section appears only when the selected format's
 * payload is "jpeg". The VIP offer hides once a lifecycle-driven check reports VIP. The custom
 * size dialog turns two digit-only fields into an IntSize that the size controller applies, then
 * commits when it holds a custom size.
 */
package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.exporter.fragment.export.ui.ExportPagerScaffold
import kotlin.coroutines.cancellation.CancellationException
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.exporter.R

/**
 * The caller owns every holder passed in. This function only wires each holder to its page and
 * passes sizeRequester on to the export selector as a function, not as a value.
 */
@Composable
fun ExportPager(
    modifier: Modifier = Modifier,
    maxWidth: Int = -1,
    formatSetting: FormatSetting,
    sizeSelectorController: SizeSelectorController,
    qualityOption: QualityOption,
    watermarkParameterState: WatermarkParameterState,
    sizeRequester: () -> FileSizeState,
    onBackClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    onFormatChanged: (Int) -> Unit,
) {

    // The head and the bottom spacer take their own heights. The pager's weight(1f) then gives it
    // all the height left between them.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The header's back action is wired to onCloseClicked. onBackClicked is used only by the
        // VIP offer image in page6.
        ExportHead(
            onBack = onCloseClicked
        )


        // The padding comes before verticalScroll in the modifier chain, so it stays fixed around
        // the scrolling area instead of scrolling with the pages.
        ExportPagerScaffold(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(start = 16.dp, top = 20.dp, end = 16.dp)
                .verticalScroll(rememberScrollState()),

            key = Unit,
            page0 = {

                FormatSelector(
                    modifier = Modifier,
                    formatSetting = formatSetting
                )
            },
            page1 = {

                SizeSelectorSection(
                    modifier = Modifier,
                    sizeSelectorController = sizeSelectorController
                )
            },

            page2 = {

                SizeSelectorWithFlag(
                    modifier = Modifier,
                    sizeSelectorController = sizeSelectorController,
                    isCompression = it
                )
            },
            page3 = {

                val isJpeg by remember(formatSetting) {
                    // The derived state is remembered with formatSetting as key, so passing a
                    // different FormatSetting instance rebuilds it.
                    derivedStateOf {
                        // This is an exact, case-sensitive string comparison. A payload of "JPEG"
                        // would not count, and the quality page would stay empty.
                        formatSetting.getDefaultValue().payload == "jpeg"
                    }
                }

                // Quality only applies to JPEG output
                if (isJpeg) {
                    // For any other format the page emits nothing, but the slot is still passed to
                    // the scaffold.
                    QualitySelector(
                        modifier = Modifier,
                        option = qualityOption
                    )
                }
            },
            page4 = {

                WatermarkSelector(
                    modifier = Modifier,
                    watermarkParameterState = watermarkParameterState
                )
            },

            page5 = {
                ExportSelector(
                    modifier = Modifier,
                    sizeState = sizeRequester,
                    onSelect = onFormatChanged
                )
            },
            page6 = {

                val isVip by collectVipState()

                if (!isVip) {
                    // The image is shown while isVip is false and disappears when a later resume
                    // check returns true.
                    PaddedButton(
                        modifier = Modifier.padding(top = 10.dp),
                        onBackClicked = onBackClicked,
                    )
                }
            },
            page7 = pagerComposableSpacer,
            minItemSize = 400.dp,
            horizontal = Arrangement.spacedBy(60.dp),
            vertical = Arrangement.spacedBy(10.dp),

        )

        // This is outside the scrolling area, so the last page can scroll fully into view above
        // the navigation bar.
        Spacer(
            modifier = Modifier.windowInsetsBottomHeight(
                WindowInsets.navigationBars
            )
        )
    }


}


/**
 * Returns a fixed false state in previews and a fixed true state when the user is already VIP at
 * first composition. Otherwise it returns a state that starts false and is refreshed on each
 * resume.
 */
@Composable
private fun collectVipState(): State<Boolean> {
    // The lifecycle owner is read before the early returns, because the producer below needs it
    // captured from composition.
    val lifecycleOwner = LocalLifecycleOwner.current

    // In the preview tool, VipManager is not consulted at all, so previews always show the non-VIP
    // layout.
    if (LocalInspectionMode.current) {
        return remember { mutableStateOf(false) }
    }

    // The check runs once for this call site and is remembered. Once it has returned true, the
    // state never goes back to false, even if VIP status is later lost.
    if (remember { VipManager.getInstance().isVip() }) {
        return remember { mutableStateOf(true) }
    }

    // Re-checks the VIP status each time the lifecycle owner resumes
    val remember =
        produceState(false) {
            // Any exception thrown while registering or awaiting is caught here. A failure before
            // addObserver leaves the state at its initial false.
            try {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // The callback runs on the lifecycle's thread and writes straight into the
                        // produced state, which triggers recomposition of the readers.
                        value = VipManager.getInstance().isVip()
                    }
                }

                // With androidx lifecycles, an observer added while the owner is already resumed
                // receives the events up to ON_RESUME at once. So the first real check happens
                // right away, not at the next resume.
                lifecycleOwner.lifecycle.addObserver(observer)
                // The producer suspends here until it leaves composition. The observer is then
                // removed, so no callbacks write to a disposed state.
                awaitDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            } catch (e: Exception) {
                // Only cancellation is propagated; other failures keep the last value
                if (e is CancellationException) throw e
            }
        }
    return remember
}

// Walks the context chain up to the first Activity and returns the last context of type T
inline fun <reified T : Activity> View.findActivity(): T? =
    generateSequence(context) {
        // Stepping stops right after an Activity, or at a context that is not a ContextWrapper, so
        // the sequence never walks past the first Activity.
        when (it) {
            is Activity -> null
            is ContextWrapper -> it.baseContext
            else -> null
        }
    }.filterIsInstance<T>()
        .lastOrNull()

/**
 * A landscape preview on a Pixel 5-sized device.
 */
@Preview(showSystemUi = false, showBackground = true, device = "spec:parent=pixel_5,orientation=landscape")
@Composable
private fun ExportPagerPreview() {
    // All four holders below are built from this one strategy object, so they share the same
    // backing storage in the preview.
    val kv = remember { UnlockCacheStrategy.createStrategy() }
    val context = LocalContext.current

    val remember1 = remember {
        FormatSetting(kv)
    }

    val remember2 = remember {
        // The builder call returns the controller, which is stored directly and passed to the
        // pager as its SizeSelectorController.
        SizeSelectorController(kv).rebuildItems(
            context,
            IntSize.Zero,
            IntSize(2048, 2048),
            1280,
            loadDevices = true,
            fullSize = true,
            forceSelect = true
        )
    }

    val remember3 = remember {
        QualityOption(kv)
    }

    val remember4 = remember {
        WatermarkParameterState(kv)
    }

    // The adaptive value is read once here and passed as maxWidth.
    val defaultValue = rememberAdaptiveUiValuesState().value
    ExportPager(
        maxWidth = defaultValue,
        formatSetting = remember1,
        sizeSelectorController = remember2,
        qualityOption = remember3,
        watermarkParameterState = remember4,
        sizeRequester = { FileSizeState.Bytes(1564586L) },
        onBackClicked = {},
        onCloseClicked = {},
        onFormatChanged = {}
    )

}

// The Kotlin form of FormatSelectorKt.java and WatermarkSelectorKt.java (compiled Compose that
// Kotlin callers cannot call as composables).

/** The export format options. */
@Composable
fun FormatSelector(modifier: Modifier, formatSetting: FormatSetting) {
    // FormatSetting is handed straight to the shared option group.
    IndicatorOutlinedGroupButton(modifier, formatSetting)
}

/** The watermark options, shown only while watermark removal is offered. */
@Composable
fun WatermarkSelector(modifier: Modifier, watermarkParameterState: WatermarkParameterState) {
    // While this returns false the section emits nothing, so its page stays empty.
    if (watermarkParameterState.isRemoveWatermarkEnabled()) {
        IndicatorOutlinedGroupButton(modifier, watermarkParameterState)
    }
}

/**
 * The export size options. Choosing the custom option opens the custom size dialog; a confirmed
 * size goes through the controller's applyCustomSize (and its pending larger size through
 * commitCustomSize), so the size lock is checked as for any option.
 */
@Composable
fun SizeSelectorSection(modifier: Modifier, sizeSelectorController: SizeSelectorController) {
    // The option group is always drawn. The dialog below only appears on top of it.
    IndicatorOutlinedGroupButton(modifier, sizeSelectorController)

    // Dismissing the dialog and confirming it both end with clearCustomSelection, so this check
    // decides whether the dialog stays open.
    if (sizeSelectorController.shouldShowCustomSize()) {
        val scope = rememberCoroutineScope()
        Dialog(onDismissRequest = { sizeSelectorController.clearCustomSelection() }) {
            CustomSize(
                size = sizeSelectorController.getCustomItemSize(),
                onDismiss = { sizeSelectorController.clearCustomSelection() },
                onConfirm = { size ->
                    sizeSelectorController.applyCustomSize(scope, size)
                    if (sizeSelectorController.hasCustomSize()) {
                        // The commit runs only after applyCustomSize, and only if the controller
                        // then reports a custom size. The selection is cleared after either
                        // outcome.
                        sizeSelectorController.commitCustomSize(scope)
                    }
                    sizeSelectorController.clearCustomSelection()
                }
            )
        }
    }
}

/**
 * The device-specific sizes of the selected size (see SizeFormats); nothing while there are none.
 * [isCompression] tells whether the pager shows its pages in several columns.
 */
@Composable
fun SizeSelectorWithFlag(modifier: Modifier, sizeSelectorController: SizeSelectorController, isCompression: Boolean) {
    // With an empty list the function returns before any coroutine scope is remembered, and
    // nothing is emitted.
    val items = sizeSelectorController.getDeviceSizes()
    if (items.isEmpty()) return
    val scope = rememberCoroutineScope()
    // With isCompression true the grid stretches to full width. Otherwise the caller's modifier is
    // used unchanged.
    ItemGrid(
        modifier = if (isCompression) modifier.fillMaxWidth() else modifier,
        title = stringResource(R.string.save_specific_size),
        subtitle = sizeSelectorController.range.resolve(),
        items = items,
        selected = sizeSelectorController.getDefaultValue(),
        onSelect = { sizeSelectorController.applyAsync(scope, it) },
    )
}

/** The VIP offer shown to a user who is not VIP; a tap calls [onBackClicked]. */
@Composable
fun PaddedButton(modifier: Modifier, onBackClicked: () -> Unit) {
    // The image carries no content description, so accessibility services give it no label.
    Image(
        painter = painterResource(R.mipmap.new_save_vip),
        contentDescription = null,
        contentScale = ContentScale.FillWidth,
        modifier = modifier.fillMaxWidth().clickable(onClick = onBackClicked),
    )
}

/** Width and height entry for a custom export size, starting from [size]. */
@Composable
fun CustomSize(size: IntSize, onDismiss: () -> Unit, onConfirm: (IntSize) -> Unit) {
    // Both fields are keyed on size, so a new starting size resets them. For example, 1920x1080
    // starts them as "1920" and "1080".
    val width = remember(size) { mutableStateOf(size.width.toString()) }
    val height = remember(size) { mutableStateOf(size.height.toString()) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            modifier = Modifier.padding(top = 15.dp),
            text = stringResource(R.string.save_custom),
            color = TelsaTecColors.instance.textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
        Row(
            modifier = Modifier.padding(start = 10.dp, top = 20.dp, end = 10.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(
                value = width.value,
                onValueChange = { width.value = it.filter(Char::isDigit) },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.save_dialog_width)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            OutlinedTextField(
                value = height.value,
                onValueChange = { height.value = it.filter(Char::isDigit) },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.save_dialog_height)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        }
        // The divider separates the input row from the button row below.
        HorizontalDivider(modifier = Modifier.padding(top = 10.dp), color = Color(0XFFDFDFDF))
        Row(modifier = Modifier.fillMaxWidth().height(50.dp)) {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxHeight().weight(1f),
                content = { Text(text = stringResource(com.ralbenex.commont.R.string.dialog_cancel), color = TelsaTecColors.instance.textColor) },
            )
            VerticalDivider(color = Color(0XFFDFDFDF))
            // The confirm button only parses and reports the entered size. Closing the dialog is
            // left to the onConfirm handler.
            TextButton(
                onClick = {
                    // Empty or too long entries read as 0, which applyCustomSize ignores.
                    onConfirm(IntSize(width.value.toIntOrNull() ?: 0, height.value.toIntOrNull() ?: 0))
                },
                modifier = Modifier.fillMaxHeight().weight(1f),
                content = { Text(text = stringResource(com.ralbenex.commont.R.string.dialog_confirm), color = TelsaTecColors.instance.textColor) },
            )
        }
    }
}
