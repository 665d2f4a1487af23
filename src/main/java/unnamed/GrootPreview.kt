/*
 * Holds one composable lambda that renders fixed text over a white background, with the 14 dp
 * padding applied inside that background.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object GrootPreview {
    internal val content: @Composable () -> Unit = {
        Text(text = "I'm groot", modifier = Modifier.background(color = Color.White).padding(14.dp))
    }
}
