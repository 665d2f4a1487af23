package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The hue slider of the colour palette, styled by [theme]: a drag reports the new hue through
 * [onSaturationChange] (the name the palette passes it under). [onPrimaryClick] and
 * [onTertiaryClick] are told when a drag starts and ends.
 */
@Composable
fun SliderPanelContent(
    modifier: Modifier,
    theme: HueSliderTheme,
    hue: Float,
    onPrimaryClick: () -> Unit,
    onTertiaryClick: () -> Unit,
    onSaturationChange: (Float) -> Unit,
) {
    Spacer(
        modifier = modifier.then(
            HueSliderElement(
                theme = theme,
                hueProvider = { hue },
                onHueDragStart = onPrimaryClick,
                onHueDragEnd = onTertiaryClick,
                onHueChange = onSaturationChange,
            )
        )
    )
}
