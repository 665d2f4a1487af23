/*
 * Draws a clickable column with an icon above its label, both centred horizontally and separated
 * by space. The enabled flag sets both the 40% alpha and whether clicks reach onClick. The
 * selected flag changes only the label's colour.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * An icon above its label, [space] apart. The label takes [selectedColor] (ARGB) while selected and
 * the app's text colour otherwise; a disabled cell is drawn at 40% alpha and ignores clicks.
 */
@Composable
fun ImageTextView(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    @StringRes textRes: Int,
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean,
    space: Dp,
    iconWidth: Dp,
    iconHeight: Dp,
    fontSize: TextUnit,
    selectedColor: Long,
) {
    // The clickable sits on the column's own modifier, after the caller's, so the whole cell
    // reacts to taps, icon and label alike.
    Column(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.4f)
            .clickable(enabled = enabled, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(space),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is treated as decoration, with no content description, so accessibility
        // services announce only the label text.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(iconWidth, iconHeight),
        )
        // Color(Long) takes the ARGB value as is, so selectedColor must include the alpha byte.
        // For example, 0xFF2196F3 is fully opaque, while a value with zero alpha draws an
        // invisible label.
        Text(
            text = stringResource(textRes),
            color = if (selected) Color(selectedColor) else TelsaTecColors.textColor,
            fontSize = fontSize,
        )
    }
}
