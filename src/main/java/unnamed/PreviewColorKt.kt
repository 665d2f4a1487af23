/*
 * Draws a color swatch: PreviewColor adds a PreviewColorElement, built from the color and corner
 * radius, to an empty Spacer, and the preview stacks three sample swatches.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The Spacer has no content, so its size comes only from the caller's modifier, and the element is
 * chained after that modifier.
 */
@Composable
fun PreviewColor(
    modifier: Modifier = Modifier,
    color: Color,
    cornerRadius: Dp = 0.dp
) = Spacer(modifier.then(PreviewColorElement(color, cornerRadius)))

/**
 * Shows opaque, half-alpha and 0.7-alpha swatches of 100dp, 16dp apart, two of them with 8dp
 * corners.
 */
@Preview
@Composable
fun PreviewColorPreview() = Column(
    modifier = Modifier.padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(16.dp),
    horizontalAlignment = Alignment.Start
) {
    PreviewColor(Modifier.size(100.dp), Color.Blue, cornerRadius = 8.dp)
    PreviewColor(Modifier.size(100.dp), Color.Red.copy(alpha = 0.5f), cornerRadius = 8.dp)
    PreviewColor(Modifier.size(100.dp), Color.Green.copy(alpha = 0.7f), cornerRadius = 0.dp)
}
