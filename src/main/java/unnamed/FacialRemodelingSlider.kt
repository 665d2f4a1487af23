package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralbenex.commont.R

/**
 * The face-remodeling level slider; the Kotlin form of `FacialRemodelingSliderKt.java`, whose
 * compiled-Compose calls can't be built as Java.
 */
@Composable
fun FacialRemodelingSlider(
    value: Float,
    param: FacialRemodelingSliderParam,
    onValueChange: (SliderScope, Float, Boolean) -> Unit,
    onValueChangeStart: (SliderScope) -> Unit,
    onValueChangeFinished: (SliderScope) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The slider state is recreated whenever param changes; tracking is switched on only then.
    val sliderState = remember(param) {
        createSliderState(param.fromRange, param.toRange, value, fallbackValue = param.origin).also {
            it.setTracking(true)
        }
    }
    // The value argument is applied on every composition, so a remembered state follows later
    // values.
    sliderState.coerceAndSetValue(value)
    HorizontalTextSlider(
        modifier = modifier,
        label = stringResource(R.string.level),
        sliderState = sliderState,
        verticalArrangement = Arrangement.Center,
        onValueChange = onValueChange,
        onStart = onValueChangeStart,
        onEnd = onValueChangeFinished,
    )
}
