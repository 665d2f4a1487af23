/*
 * Builds the definition page from DefinitionViewModel state. The preview and result flows and the
 * current mode's progress holder are read at composition, and the canvas redraws the before/after
 * split from them on each frame. DefinitionAdapter receives the header, the landscape rail, the
 * preview canvas and the bottom bar as slots. One header lambda serves both orientations, and the
 * mode buttons are placed in both the rail and the bottom row. The mode read at composition picks
 * which progress holder drives both the slider and the canvas blend.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbenex.photorecover.R
import com.ralbenex.photorecover.definition.DefinitionViewModel

/**
 * The lossless-upscale / sharpness page: header with back and save, the before/after preview with
 * its split handle, the blend slider once a result exists, and the two mode buttons. The view
 * model's dialogs are shown on top.
 */
@Composable
fun DefinitionScreen(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
    onSaveClick: () -> Unit,
    viewModel: DefinitionViewModel = viewModel(),
) {
    // Both flows start as null, so the first frames draw without an image and keep the overlay and
    // the slider hidden until values arrive.
    val original by viewModel.previewFlow.collectAsState(initial = null)
    val result by viewModel.resultFlow.collectAsState(initial = null)
    // The mode is read once per composition, and the progress holder is the one for that mode, so
    // the slider and the blend follow the selected button.
    val mode = viewModel.getCurrentMode()
    val progressState = viewModel.getProgressHolder(mode)
    // This is the holder's value as state, so each change to it recomposes the page and redraws
    // the canvas.
    val progress by progressState.getValueStateFlow().collectAsState()
    val previewState = viewModel.previewState
    val title = viewModel.getTitle()
    // Remembered so the before and after chips are measured with one measurer across redraws.
    val textMeasurer = rememberTextMeasurer()
    val beforeText = stringResource(R.string.label_before_treatment)
    val afterText = stringResource(R.string.label_after_treatment)
    val handleIcon = painterResource(R.drawable.icon_center_thumb)

    // One header serves both the landscape and portrait top bars; its Int argument is ignored.
    val head: @Composable (Int) -> Unit = {
        DefinitionHead(Modifier.fillMaxWidth().height(44.dp), title, onBackClick, onSaveClick)
    }
    DefinitionAdapter(
        modifier = modifier,
        landscapeTopBar = head,
        landscapeRail = {
            Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                // The same buttons are also placed in the bottom bar's row.
                DefinitionModeButtons(viewModel, mode)
            }
        },
        portraitTopBar = head,
        content = {
            Canvas(
                Modifier
                    .fillMaxSize()
                    .clipToBounds()
                    .handleDefinitionPreviewGestures(previewState)
            ) {
                // The layout is updated on every draw before drawCompare, even while original is
                // still null, so the compare always works from this frame's scope.
                previewState.updateLayout(this, original)
                val enhanced = result?.imageBitmap()
                // Progress is clamped to 0..1 first: 1.3 draws as 1 and -0.2 as 0. The returned
                // offset is where the before/after chips are placed.
                val offset = DefinitionPreviewRenderer.drawCompare(
                    this, previewState, original, enhanced, progress.coerceIn(0f, 1f)
                )
                // The chips and the split handle need both images; until a result exists only what
                // drawCompare draws is shown.
                if (original != null && enhanced != null) {
                    val style = previewState.getChipTextStyle()
                    drawPreviewOverlay(
                        previewState,
                        offset,
                        textMeasurer.measure(beforeText, style),
                        textMeasurer.measure(afterText, style),
                    )
                    drawPreview(this, previewState, handleIcon)
                }
            }
        },
        bottomBar = {
            Column(Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 10.dp)) {
                // The blend slider appears only once a result exists, and it shares its holder
                // with the canvas blend.
                if (result != null) {
                    HorizontalTextSlider(
                        modifier = Modifier.fillMaxWidth(),
                        label = afterText,
                        sliderState = progressState,
                    )
                }
                Row(
                    Modifier.fillMaxWidth().padding(top = 10.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    DefinitionModeButtons(viewModel, mode)
                }
            }
        },
    )
    // Composed after the adapter, so its dialogs sit above the page.
    viewModel.dialogQueue.Dialog()
}

/** The upscale (0) and sharpness (1) buttons; the one of [mode] is highlighted. */
@Composable
private fun DefinitionModeButtons(viewModel: DefinitionViewModel, mode: Int) {
    // Keys 0 and 1 are the mode values compared with mode and passed to switchMode and dismissTip.
    DefinitionModeButton(
        viewModel, 0, mode, R.drawable.icon_image_enlargement,
        stringResource(com.ralbenex.commont.R.string.function_image_enlargement),
    )
    DefinitionModeButton(
        viewModel, 1, mode, R.drawable.icon_upgrade_resolution,
        stringResource(com.ralbenex.commont.R.string.function_photo_upgrade_resolution),
    )
}

@Composable
private fun DefinitionModeButton(
    viewModel: DefinitionViewModel,
    key: Int,
    mode: Int,
    icon: Int,
    label: String,
) {
    // An unselected button draws its icon at half opacity and its label with 0x80 alpha.
    val selected = key == mode
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The switch tip points at the other mode once the current one has a result.
        if (viewModel.isSelectedReady(key)) {
            // Tapping the tip only calls dismissTip for this key; it lies outside the switching
            // column, so it does not change the mode.
            Text(
                text = stringResource(R.string.definition_switch_tip),
                modifier = Modifier
                    .background(Color(0xCC0F172A), RoundedCornerShape(6.dp))
                    .clickable { viewModel.dismissTip(key) }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color.White,
                fontSize = 11.sp,
            )
        }
        // Padding comes after clickable, so the tap area takes in the 6dp margin around the icon
        // and label.
        Column(
            modifier = Modifier
                .clickable { viewModel.switchMode(key) }
                .padding(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = label,
                modifier = Modifier.size(28.dp),
                alpha = if (selected) 1f else 0.5f,
            )
            Text(
                text = label,
                color = if (selected) Color(0xFF0F172A) else Color(0x800F172A),
                fontSize = 12.sp,
            )
        }
    }
}
