/*
 * Wraps a private composable that draws a full-width horizontal divider on a tinted background in
 * a lambda that callers can pass as a slot.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

object AiHairAdapterPreviews {

    @Composable
    private fun drawDivider() {
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth().background(Color(0x24000000))
        )
    }

    /**
     * This lambda is the only way to reach the divider outside this object, since drawDivider is
     * private.
     */
    internal val dividerLambda = @Composable {
        drawDivider()
    }
}
