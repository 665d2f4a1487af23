/*
 * Reports a null job to onStart, then hands the option's color (Color.Unspecified when none) to
 * setStainColor and stores it in colorState only on true.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.Job

suspend fun ApplyColorCoroutine(
    onStart: (Job?) -> Unit,
    hairGenerator: HairGenerator,
    colorOption: TimedIconSpec?,
    colorState: MutableState<Color>
) {
    onStart.invoke(null)
    val color = colorOption?.colorValue() ?: Color.Unspecified
    if (hairGenerator.setStainColor(color))
        colorState.value = colorOption?.colorValue() ?: Color.Unspecified
}
