/*
 * Builds the muscle-editing controls in Compose from one MuscleStateController: a slider row with
 * an erase toggle, a material list and a classification strip. Muscle starts the controller's
 * loading, reads its enabled flag, alt-value flag, slider state and slider value, and passes them
 * to SliderLayout. SliderLayout sends slider moves back to notifyValueChanged only while the
 * controls are enabled. useDevice chooses a landscape or portrait arrangement, and both show the
 * same three parts in a different order.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ralbenex.bodybeautify.controller.muscle.ui.MuscleMaterial
import com.ralbenex.bodybeautify.controller.muscle.ui.MuscleMaterialLandscape
import com.ralbenex.body.R
import com.ralbenex.commont.R as CommontR
import kotlinx.coroutines.launch

/**
 * A disabled row is drawn at half opacity; for example, enabled=false gives alpha 0.5, while true
 * keeps it fully opaque.
 */
fun applyAlpha(enabled: Boolean, scope: GraphicsLayerScope) {
    scope.alpha = if (enabled) 1f else 0.5f
}

/**
 * Only value reaches the callback, and only while enabled; for example, enabled=false with value
 * 0.7 leaves onSliderChange uncalled.
 */
fun notifySliderChange(
    enabled: Boolean,
    onSliderChange: (Float) -> Unit,
    state: SliderScope,
    value: Float,
    fromKey: Boolean
) {
    if (enabled) {
        onSliderChange(value)
    }
}

@Composable
fun Muscle(
    modifier: Modifier = Modifier,
    muscleViewModel: MuscleStateController,
    useDevice: Int = 0
) {

    // The effect is keyed on the controller, so it runs again only when a different controller
    // instance is passed, not on every recomposition. Wrapping initDefaultMuscleBean in a child
    // launch means refreshMuscleData is not held back waiting for it.
    LaunchedEffect(muscleViewModel) {
        launch {
            muscleViewModel.initDefaultMuscleBean()
        }

        muscleViewModel.refreshMuscleData()
    }

    // These values are read here and handed down, so both layouts build from the same controller
    // values in this composition.
    val isEnable = muscleViewModel.isEnabled
    val isSelected = muscleViewModel.isUseAltValue
    val sliderState = muscleViewModel.sliderState
    val sliderValue = muscleViewModel.sliderValue

    // 1: landscape layout
    if (useDevice == 1) {

        // In landscape, a full-size box on the controller background places the classification
        // first, then the slider row, then the material list.
        Box(
            modifier = modifier.fillMaxWidth().fillMaxHeight()
                .background(colorResource(CommontR.color.controller_bg_color)),
            contentAlignment = Alignment.TopCenter
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MuscleClassification(
                    modifier = Modifier.padding(vertical = 12.dp),
                    state = muscleViewModel.classificationState
                )

                // Erase taps go to notifyUseAltValueChanged, and the resulting isUseAltValue picks
                // the slider label and the erase icon.
                SliderLayout(
                    modifier = Modifier.background(Color(0x99FFFFFF)),
                    isEnable = isEnable,
                    isSelected = isSelected,
                    onErase = muscleViewModel::notifyUseAltValueChanged,
                    sliderState = sliderState,
                    sliderValue = sliderValue,
                    onSliderChange = muscleViewModel::notifyValueChanged
                )

                MuscleMaterialLandscape(
                    presenter = muscleViewModel.muscleListManager
                )
            }
        }

    } else {
        // In portrait, the slider row comes first, then the material list and classification on
        // the controller background, split by a 1dp divider.
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SliderLayout(
                modifier = Modifier.background(Color(0x99FFFFFF)),
                isEnable = isEnable,
                isSelected = isSelected,
                onErase = muscleViewModel::notifyUseAltValueChanged,
                sliderState = sliderState,
                sliderValue = sliderValue,
                onSliderChange = muscleViewModel::notifyValueChanged
            )

            Column(
                modifier = Modifier.fillMaxWidth().background(color = colorResource(id = CommontR.color.controller_bg_color)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MuscleMaterial(
                    presenter = muscleViewModel.muscleListManager
                )

                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color(0x0F0F172A))
                )

                MuscleClassification(
                    modifier = Modifier.padding(top = 6.dp, bottom = 24.dp),
                    state = muscleViewModel.classificationState
                )
            }
        }
    }

}

@Preview(name = "MusclePreview")
@Composable
fun MusclePreview() {

    // The controller is built from the current context and forced enabled, so the preview shows
    // the slider and erase icon at full opacity.
    val muscleViewModel = MuscleStateController(LocalContext.current , GlideImageLoader(LocalContext.current))
    muscleViewModel.isEnabled = true

    Muscle(
        muscleViewModel = muscleViewModel
    )
}

@Composable
fun SliderLayout(
    modifier: Modifier,
    isEnable: Boolean,
    isSelected: Boolean,
    onErase: () -> Unit,
    sliderState: PainterSliderState,
    sliderValue: Float,
    onSliderChange: (Float) -> Unit
) {

    // The alpha is applied in graphicsLayer on the row, so the label, slider, divider and icon all
    // dim together at 44dp height.
    Row(
        modifier = modifier.fillMaxWidth().height(44.dp).graphicsLayer {
            applyAlpha(isEnable, this)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // label_size is shown while the alt value is in use; otherwise label_opacit is shown.
        val label = stringResource(
            id = if (isSelected)
                R.string.label_size
            else
                R.string.label_opacit
        )

        // weight(1f) gives the slider the width left after the 1dp divider and the 44dp icon (24dp
        // plus 10dp padding on each side).
        HorizontalTextSliderWithValue(
            modifier = Modifier.fillMaxHeight().weight(1.0f).padding(horizontal = 18.dp),
            label = label,
            sliderState = sliderState,
            value = sliderValue,
            onValueChange = { state, value, fromKey ->
                notifySliderChange(isEnable, onSliderChange, state, value, fromKey)
            })

        // Padding comes before background, so within the 44dp row only a 20dp line (44 minus 16
        // top minus 8 bottom) is painted.
        Spacer(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight()
                .padding(top = 16.dp, bottom = 8.dp)
                .background(Color(0x1A0F172A))
        )

        // clickable sits before padding and size, so the tap area is the full 44dp square around
        // the 24dp icon, and taps are ignored while isEnable is false.
        Image(
            painter = painterResource(
                id = if (isSelected)
                    R.drawable.ic_bb_erase_selected
                else
                    R.drawable.ic_bb_erase_unselected
            ),
            contentDescription = null,
            modifier = Modifier
                .clickable(
                    enabled = isEnable,
                    onClick = onErase)
                .padding(10.dp)
                .size(24.dp)
        )
    }

}
