/*
 * Builds a Compose color picker panel: a fixed header with close, optional edit and confirm
 * buttons, then a scrollable body with a mode selector, the pane for the chosen mode, an opacity
 * row, a preview swatch and a color history strip. The picker stores no color itself; the caller
 * passes the current color in and receives every change from the grid, spectrum, sliders, opacity
 * controls and history through the one onColorChange callback. The current mode is owned by the
 * caller too, read through modeGetter and written through modeSetter. Layout helpers at the end
 * give the mode pane a height tied to its width.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.layout
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.widget.colorpicker.widget.ColorHistory
import com.ralbenex.commont.widget.colorpicker.widget.ColorHistoryState

import kotlin.math.roundToInt

/**
 * When no state is passed, a ColorHistoryState is created with remember, so the history lasts only
 * while this picker stays in composition and is not shared with other pickers.
 */
@Composable
fun ColorPicker(
    modifier: Modifier = Modifier,
    color: Color,
    modeGetter: () -> Int,
    modeSetter: (Int) -> Unit,
    state: ColorHistoryState = remember { ColorHistoryState() },
    showEdit: Boolean = true,
    background: Color = Color(0xFFEEEEEE),
    shape: Shape = RectangleShape,
    onEdit: () -> Unit = {},
    onClose: () -> Unit = {},
    onConfirm: () -> Unit = {},
    onColorChange: (Color) -> Unit
) {
    Surface(
        modifier = modifier
            .fillMaxWidth(),
        shape = shape,
        color = background
    ) {
        Column {
            ColorPickerHeader(
                Modifier,
                showEdit = showEdit,
                onEdit = onEdit,
                onClose = onClose,
                onConfirm = onConfirm
            )

            // Only the content and the controls sit inside the scrolling column, so the header
            // stays in view while the rest scrolls.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                ColorPickerContent(
                    Modifier,
                    modeGetter = modeGetter,
                    modeSetter = modeSetter,
                    color = color,
                    onColorChange = onColorChange
                )
                ColorPickerControls(
                    Modifier.padding(bottom = 20.dp),
                    color = color,
                    state = state,
                    onColorChange = onColorChange
                )
            }
        }
    }
}

@Composable
private fun ColorPickerHeader(
    modifier: Modifier = Modifier,
    showEdit: Boolean,
    onEdit: () -> Unit,
    onClose: () -> Unit,
    onConfirm: () -> Unit
) {
    // The Box overlaps three aligned children, so the title is centered on the full width whether
    // or not the edit button is shown.
    Box(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 18.dp)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.align(Alignment.CenterStart),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ActionButton(
                icon = com.ralbenex.commont.R.drawable.ic_palette_cross,
                onClick = onClose,
                tint = Color(0xFF747474)
            )
            // The edit button is added only when showEdit is true, with 20dp of space after the
            // close button.
            if (showEdit) {
                ActionButton(
                    icon = com.ralbenex.commont.R.drawable.ic_color_pencil,
                    onClick = onEdit,
                    modifier = Modifier.padding(start = 20.dp)
                )
            }
        }

        Text(
            text = stringResource(com.ralbenex.commont.R.string.color),
            modifier = Modifier.align(Alignment.Center),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        ActionButton(
            icon = com.ralbenex.commont.R.drawable.ic_palette_hook,
            onClick = onConfirm,
            modifier = Modifier.align(Alignment.CenterEnd),
            tint = Color(0xFF3D73FF)
        )
    }
}

/**
 * The modifier order sets the touch area: size(40) comes before clickable, so the whole 40dp
 * square reacts to taps, and the padding after it draws the icon in the inner 24dp. With a null
 * tint no color filter is set, so the drawable keeps its own colors.
 */
@Composable
private fun ActionButton(
    icon: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color? = null
) {
    Image(
        painter = painterResource(icon),
        contentDescription = null,
        modifier = modifier
            .size(40.dp)
            .clickable { onClick() }
            .padding(8.dp),
        colorFilter = tint?.let { ColorFilter.tint(it) }
    )
}

@Composable
private fun ColorPickerContent(
    modifier: Modifier = Modifier,
    modeGetter: () -> Int,
    modeSetter: (Int) -> Unit,
    color: Color,
    onColorChange: (Color) -> Unit
) {
    // Grid and spectrum always show the color without its alpha
    val currentColor by rememberUpdatedState(color.copy(alpha = 1f))
    // Each pair maps a mode id to its title string, and the list order is the tab order in the
    // selector; remember builds the list once.
    val modes = remember {
        listOf(
            0 to com.ralbenex.commont.R.string.grid,
            1 to com.ralbenex.commont.R.string.spectrum,
            2 to com.ralbenex.commont.R.string.sliderCompat
        )
    }

    val selectedTab = modeGetter()
    // Titles are looked up on every composition, so they follow the current resources.
    val tab = modes.map { stringResource(it.second) }
    // If modeGetter returns an id that is not in modes, this gives -1 and the when below draws no
    // pane.
    val index = modes.indexOfFirst { it.first == selectedTab }
    // This Ref is held by ColorPickerContent, not by a pane, so it survives switching away from
    // the spectrum and back while the picker stays composed.
    val selectedColorIndexRef = remember { Ref<ImageBitmap>() }

    Column(modifier = modifier) {
        val selectorStyle = remember {
            SegmentedSelectorStyle.create(
                containerColor = Color(0x1F767680),
                cornerRadius = 2.dp,
                border = BorderStroke(0.dp, Color(0x0A000000))
            )
        }
        SegmentedSelector(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 2.dp)
                .height(30.dp),
            tab,
            selectedIndex = index,
            style = selectorStyle
        ) { selected, _ -> modeSetter(modes.getOrNull(selected)?.first ?: 0) }

        // Each pane is wrapped in a SaveableStateProvider keyed by its mode id, so saveable state
        // inside a pane is kept when the user switches to another tab and back.
        val tabsStateHolder = rememberSaveableStateHolder()

        // The pane area fills the width and is width / 1.2 tall; a 360px-wide box is 300px tall,
        // with 20dp of padding inside it.
        Box(
            modifier = Modifier
                .layoutAspectRatio(ratio = 1.2f)
                .padding(20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            when (selectedTab) {
                0 -> tabsStateHolder.SaveableStateProvider(key = 0) {
                    ColorGrid(
                        selectedColor = currentColor,
                        modifier = Modifier.fillMaxSize(),
                        columns = 10,
                        rows = 12,
                        cornerRadius = 6.dp,
                        strokeWidth = 3.dp,
                        strokeColor = Color.White,
                        onColorChange = onColorChange
                    )
                }

                1 -> tabsStateHolder.SaveableStateProvider(key = 1) {
                    Spectrum(
                        selectedColor = currentColor,
                        modifier = Modifier.fillMaxSize(),
                        cornerRadius = 6.dp,
                        strokeWidth = 3.dp,
                        strokeColor = Color.White,
                        spectrumBitmapCache = selectedColorIndexRef,
                        onColorChange = onColorChange
                    )
                }

                2 -> tabsStateHolder.SaveableStateProvider(key = 2) {
                    // Unlike the grid and spectrum, the sliders get the color with its alpha
                    // intact.
                    ColorSliders(
                        Modifier.fillMaxSize(),
                        color,
                        onColorChange
                    )
                }
            }
        }
    }
}

/**
 * Groups the opacity row, a divider, and a row with the preview swatch and the history list, which
 * takes the width left after the 80dp swatch.
 */
@Composable
private fun ColorPickerControls(
    modifier: Modifier = Modifier,
    color: Color,
    state: ColorHistoryState,
    onColorChange: (Color) -> Unit
) {
    Column(modifier = modifier) {
        AlphaControl(
            color = color,
            onColorChange = onColorChange
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
            color = Color(0xFF8A8A8A)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            PreviewColor(
                modifier = Modifier.size(80.dp),
                color = color,
                cornerRadius = 12.dp
            )
            ColorHistory(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp),
                selectedColor = color,
                colorState = state,
                onColorSelected = onColorChange
            )
        }
    }
}

@Composable
private fun AlphaControl(
    color: Color,
    onColorChange: (Color) -> Unit
) {
    Text(
        text = stringResource(com.ralbenex.commont.R.string.opacity),
        modifier = Modifier.padding(start = 20.dp),
        color = Color(0xFF7E7E80),
        fontSize = 14.sp
    )
    Row(
        modifier = Modifier
            .padding(start = 20.dp, top = 6.dp, end = 20.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The slider takes all width left over by the number field next to it.
        AlphaColorSlider(
            Modifier
                .weight(1f)
                .padding(end = 20.dp),
            color = color,
            onColor = onColorChange
        )

        // Alpha is shown as a whole percent: 0.5 becomes 50, and 0.004 rounds to 0.
        val sliderValue = (color.alpha * 100f).roundToInt()
        // Typed values are scaled back to alpha, so 75 becomes 0.75; coerceIn keeps the result in
        // 0..1 even if the callback passes a value outside 0..100.
        NumberTextField(
            value = sliderValue,
            range = 0..100,
            suffix = "%",
            onValueChange = { value ->
                onColorChange(color.copy(alpha = (value / 100f).coerceIn(0f, 1f)))
            }
        )
    }
}

@Preview
@Composable
fun ColorPickerPreview() {
    // The preview holds the color in local state; its mode getter returns 0 and its setter does
    // nothing, so the selector cannot leave the grid here.
    var color by remember { mutableStateOf(Color.Red) }
    ColorPicker(
        Modifier.fillMaxWidth(),
        color,
        { 0 },
        {},
        onColorChange = { color = it }
    )
}

// Fills the width and makes the height width / ratio
private fun Modifier.layoutAspectRatio(ratio: Float): Modifier = fillMaxWidth()
    .layout { measurable, constraints ->
        val width = constraints.maxWidth
        // The height is truncated by toInt, so a 1000px width at ratio 1.2 gives 833px rather than
        // 833.33.
        val height = (width / ratio).toInt()
        // The child is measured with the minimum and maximum height both set to the computed
        // height, so it is forced to exactly that height whatever it asks for.
        val placeable = measurable.measure(
            constraints.copy(
                minHeight = height,
                maxHeight = height
            )
        )
        // The reported size is the full available width by the computed height, and the child is
        // placed at its top-start corner.
        layout(width, height) {
            placeable.placeRelative(0, 0)
        }
    }
