/*
 * Holds one shared composable lambda that draws a white filled back-arrow icon; its
 * SlideOffsetState argument is accepted but never read.
 */
package unnamed

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object AppBarSingletons {
    val lambda: @Composable (SlideOffsetState) -> Unit = { it: SlideOffsetState ->
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "ArrowBack",
            tint = Color.White
        )
    }
}
