/*
 * Builds three Compose pages for the watermark panel, each bound to one WatermarkState. Every
 * slider callback acts only when fromUser is true, so a slider moved by code does not write back
 * into the watermark. After a user move the colour page calls applyShadowOpacity and the outline
 * page calls applyDefaultStyle. Each hue slider keeps its own state object and copies its
 * currentHue into a separate colour state, so the hue and saturation sliders are two objects kept
 * in step by these callbacks.
 */
package unnamed

import android.text.Layout
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.photoeraser.R

/*
 * The watermark panel's option pages that WatermarkMain shows beside FontTypeface and
 * FontSpacing: the text colour (index 1), the outline (index 3) and the alignment (index 4).
 * Each slider writes to the selected watermark through WatermarkState.
 */

private val LabelColor = Color(red = 15, green = 23, blue = 42, alpha = 204)

@Composable
private fun PanelTitle(text: String) {
    Text(text = text, color = LabelColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/** Text colour: hue, saturation/brightness and opacity. */
@Composable
fun FontSize(state: WatermarkState, layoutType: Int) {
    // With layoutType 1 the column scrolls vertically; any other value gives a fixed column, so
    // its content has to fit the space it is given.
    Column(
        modifier = Modifier
            .padding(start = 20.dp, top = 16.dp, end = 20.dp)
            .then(if (layoutType == 1) Modifier.verticalScroll(rememberScrollState()) else Modifier),
    ) {
        PanelTitle(stringResource(R.string.watermark_hue))
        // The hue is read from strokeState, the slider's own state, and written into
        // textColorState, which the saturation slider below edits; the copy happens before
        // applyShadowOpacity is called.
        HueTextSlider(hueSlider = state.strokeState, onValueChanged = { _, _, fromUser ->
            if (fromUser) {
                state.textColorState.setHue(state.strokeState.currentHue())
                state.applyShadowOpacity()
            }
        })
        PanelTitle(stringResource(R.string.watermark_saturation))
        SaturationTextSlider(sliderState = state.textColorState, onValueChange = { _, _, fromUser ->
            if (fromUser) state.applyShadowOpacity()
        })
        // The third slider has no title above it; it moves colorPickerState.
        horizontalSliderState(
            modifier = Modifier.fillMaxWidth().height(44.dp),
            slider = state.colorPickerState,
            onValueChange = { _, _, fromUser -> if (fromUser) state.applyShadowOpacity() },
        )
    }
}

/** Outline: its hue, saturation/brightness and thickness. */
@Composable
fun fontFrame(state: WatermarkState, layoutType: Int) {
    Column(
        modifier = Modifier
            .padding(start = 20.dp, top = 16.dp, end = 20.dp)
            .then(if (layoutType == 1) Modifier.verticalScroll(rememberScrollState()) else Modifier),
    ) {
        PanelTitle(stringResource(R.string.watermark_hue))
        // Same pattern as the colour page but on the shadow states: shadowState's hue is copied
        // into shadowColorState before applyDefaultStyle runs.
        HueTextSlider(hueSlider = state.shadowState, onValueChanged = { _, _, fromUser ->
            if (fromUser) {
                state.shadowColorState.setHue(state.shadowState.currentHue())
                state.applyDefaultStyle()
            }
        })
        PanelTitle(stringResource(R.string.watermark_saturation))
        SaturationTextSlider(sliderState = state.shadowColorState, onValueChange = { _, _, fromUser ->
            if (fromUser) state.applyDefaultStyle()
        })
        PanelTitle(stringResource(R.string.watermark_thickness))
        // Thickness comes from the offsetRange slider; like the others it only applies on user
        // moves.
        horizontalSliderState(
            modifier = Modifier.fillMaxWidth().height(44.dp),
            slider = state.offsetRange,
            onValueChange = { _, _, fromUser -> if (fromUser) state.applyDefaultStyle() },
        )
    }
}

/** Alignment of the text's lines: left, centre, right. */
@Composable
fun FontOpacity(state: WatermarkState) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An option counts as selected by plain equality with state.textAlignment, and a tap hands
        // it to setAlignment.
        listOf(Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE).forEach { alignment ->
            val selected = state.textAlignment == alignment
            Canvas(
                modifier = Modifier
                    .size(44.dp)
                    .background(if (selected) Color(0x1A3D73FF) else Color(0x0A0F172A), RoundedCornerShape(8.dp))
                    .clickable { state.setAlignment(alignment) }
                    .padding(10.dp)
            ) {
                // Four lines of different lengths, aligned as the option aligns text.
                val color = if (selected) Color(0xFF3D73FF) else LabelColor
                val widths = floatArrayOf(1f, 0.6f, 0.85f, 0.5f)
                widths.forEachIndexed { i, w ->
                    val lineWidth = size.width * w
                    // Lines sit in the middle of four equal bands: on a 24 px tall canvas the rows
                    // land at y = 3, 9, 15 and 21.
                    val y = size.height * (i + 0.5f) / widths.size
                    // For a 24 px wide canvas and the 0.5 line (12 px), start is 0 for
                    // ALIGN_NORMAL, 6 for ALIGN_CENTER and 12 for ALIGN_OPPOSITE.
                    val start = when (alignment) {
                        Layout.Alignment.ALIGN_NORMAL -> 0f
                        Layout.Alignment.ALIGN_CENTER -> (size.width - lineWidth) / 2f
                        else -> size.width - lineWidth
                    }
                    drawLine(color, Offset(start, y), Offset(start + lineWidth, y), strokeWidth = 2.dp.toPx())
                }
            }
        }
    }
}
