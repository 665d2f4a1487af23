/*
 * Shows a fixed-height labeled slider: a row with a string-resource label on the left and the
 * slider's current value, formatted as text, on the right, with the slider filling the same box.
 * The value text comes from the slider's StateFlow, which rememberFlowText collects into Compose
 * State so the row recomposes on each emission.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

@Composable
fun FlowLabel(
    modifier: Modifier,
    @StringRes labelRes: Int,
    slider: RoundedRangeBar,
    padding: PaddingValues? = PaddingValues(top = 21.dp, bottom = 7.dp),
    format: (Float) -> String,
    onValueChange: (SliderScope, Float, Boolean) -> Unit = { _, _, _ -> }
) = Box(modifier = modifier.height(44.dp), contentAlignment = Alignment.TopStart) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // produceState is keyed on the flow, so a new flow restarts collection, and it starts from
        // format applied to the current value, so no blank text appears before the first emission.
        val valueText by slider.getValueStateFlow().rememberFlowText(format = format)
        Text(
            text = stringResource(labelRes),
            color = Color(15, 23, 42, 204),
            fontSize = 11.sp
        )
        Text(
            text = valueText,
            color = Color(15, 23, 42, 204),
            fontSize = 11.sp
        )
    }
    // A null padding becomes zero padding, not the 21dp/7dp default.
    horizontalSliderState(Modifier.fillMaxSize(), slider, padding ?: PaddingValues(0.dp), onValueChange)
}

/** Exposes the flow's values formatted as text, collected on [context] unless it is empty. */
@Composable
inline fun StateFlow<Float>.rememberFlowText(
    context: CoroutineContext = EmptyCoroutineContext,
    crossinline format: (Float) -> String
): State<String> = produceState(format(value), this, context) {
    // Comparing against EmptyCoroutineContext skips the withContext switch, so collection runs
    // directly in produceState's own scope.
    if (context == EmptyCoroutineContext) {
        this@rememberFlowText.map { format(it) }.collect { value = it }
    } else {
        // With a non-empty context, mapping through format and collecting both run under that
        // context.
        withContext(context) {
            this@rememberFlowText.map { format(it) }.collect { value = it }
        }
    }
}
