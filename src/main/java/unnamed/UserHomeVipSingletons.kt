/*
 * Holds one composable lambda that draws a spacer filling its parent, with solidBorder applied
 * using 8.dp, 0.dp, -5.dp and two colours.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object UserHomeVipSingletons {
    val vipSpacerLambda: @Composable () -> Unit = {
        Spacer(
            Modifier.fillMaxSize().solidBorder(
                8.dp,
                0.dp,
                (-5).dp,
                Color(0x08000000),
                Color.White
            )
        )
    }
}
