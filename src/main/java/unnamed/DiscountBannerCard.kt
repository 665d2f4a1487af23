package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The member benefits (the VIP banner images with their titles and texts) on the discount page:
 * an auto-scrolling column of benefit cards in the compact side column, a paged row otherwise.
 * [containerModifier] styles the card, [modifier] sizes the benefit list inside it, and [space]
 * keeps clear space under the list.
 */
@Composable
fun DiscountBannerCard(
    containerModifier: Modifier = Modifier,
    isCompact: Boolean = false,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues.Zero,
    space: Dp = 0.dp,
) {
    Box(modifier = containerModifier) {
        if (isCompact) {
            VerticalBanner(modifier = modifier.padding(bottom = space), values = contentPadding)
        } else {
            HorizontalBanner(modifier = modifier.padding(contentPadding).padding(bottom = space))
        }
    }
}
