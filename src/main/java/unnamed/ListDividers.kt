/*
 * Supplies a lazy-list item lambda that draws a thin gray vertical divider; the lambda only
 * forwards to a private composable, so callers pass spacerLambda into an item slot.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Vertical divider item for lazy lists.
 */
object ListDividers {

        /**
         * Item content drawing a 1dp wide divider.
         */
        val spacerLambda: @Composable LazyItemScope.() -> Unit = { composeSpacer() }


        @Composable
        private fun LazyItemScope.composeSpacer() {
            // Modifier order matters: padding sits before height and background, so the item is
            // 35dp tall with only the lower 22dp colored.
            Spacer(
                modifier = Modifier
                    .width(1.dp)
                    .padding(top = 13.dp)
                    .height(22.dp)
                    .background(Color(0xFFBDBDBD))
            )
        }


}
