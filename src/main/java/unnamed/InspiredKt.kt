/*
 * Builds a "get inspired" section from a list of entries and opens an entry's URL when it is
 * tapped. Inspired reads data.items, picks padding and title size from variant, and emits one item
 * composable per entry into SimpleAdapterFlowLayout, which picks its measure policy from the same
 * variant. Variant 0 selects the portrait item sizes and any other value the landscape sizes; both
 * are thin wrappers over InspiredItem. Clicks go through openUriSafely, which skips null or blank
 * links and catches exceptions thrown while opening.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.telsatec.R

@Composable
fun Inspired(
    modifier: Modifier,
    variant: Int,
    data: LazyEntryList
) {
    val items = data.items
    // Variant 0 means portrait; any other value, for example 1 or 2, gets the landscape values
    // here and below (20.dp padding, 20.sp title).
    val horizontalPadding = if (variant == 0) 12.dp else 20.dp
    val uriHandler = LocalUriHandler.current
    Column(
        modifier = modifier.padding(horizontal = horizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // With an empty list nothing is drawn inside the Column, not even the title, though the
        // padded Column itself is still laid out.
        if (items.isNotEmpty()) {
            Text(
                text = stringResource(
                    id = R.string.label_get_inspired,
                ),
                modifier = Modifier
                    .height(44.dp)
                    .wrapContentHeight(),
                color = TelsaTecColors.textColor,
                fontSize = (if (variant == 0) 18 else 20).sp,
                fontWeight = FontWeight.Medium,
            )
            // Each item composable emitted in the lambda becomes one child of the custom Layout,
            // in list order.
            SimpleAdapterFlowLayout(
                modifier = Modifier.fillMaxWidth(),
                variant = variant
            ) {
                // Each click lambda captures its own item, so a tap opens that entry's url and not
                // the last one's.
                items.forEach { item ->
                    if (variant == 0) {
                        PortraitInspiredItem(
                            modifier = Modifier,
                            item = item,
                            onClick = { uriHandler.openUriSafely(link = item.url) }
                        )
                    } else {
                        LandscapeInspiredItem(
                            modifier = Modifier,
                            item = item,
                            onClick = { uriHandler.openUriSafely(link = item.url) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shared row for one entry, with the icon first and then the name, separated by spacing. clickable
 * sits before padding in the chain, so the padded edges of the row also respond to taps.
 */
@Composable
fun InspiredItem(
    modifier: Modifier,
    item: InspiredBean,
    iconSize: DpSize,
    textSize: TextUnit,
    spacing: Dp,
    horizontalPadding: PaddingValues  = PaddingValues.Zero,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(10.dp))
            .clickable(onClick = { onClick() })
            .padding(horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // imageDrawable takes precedence over imageRes. The Spacer keeps the same iconSize, so the
        // text lines up the same either way.
        if (item.imageDrawable != null) {
            Spacer(modifier = Modifier.size(iconSize).coloredBackground(item.imageDrawable))
        } else {
            // imageRes is passed to Coil as the model and loads asynchronously; the fixed size
            // keeps the row's layout stable before and after the image arrives.
            AsyncImage(
                model = item.imageRes,
                contentDescription = item.name,
                modifier = Modifier.size(iconSize)
            )
        }
        Text(
            text = item.name,
            color = TelsaTecColors.textColor,
            fontSize = textSize
        )
    }
}

/**
 * Landscape sizing: at least 66.dp tall, with a 40.dp icon, 18.sp text, 16.dp gap and 20.dp side
 * padding.
 */
@Composable
fun LandscapeInspiredItem(
    modifier: Modifier,
    item: InspiredBean,
    onClick: () -> Unit = {}
) {
    InspiredItem(
        modifier = modifier.heightIn(min = 66.dp),
        item = item,
        iconSize = DpSize(40.dp, 40.dp),
        textSize = 18.sp,
        spacing = 16.dp,
        horizontalPadding = PaddingValues(horizontal = 20.dp),
        onClick = onClick
    )
}

/**
 * Portrait sizing: at least 46.dp tall, with a 26.dp icon, 14.sp text, 12.dp gap and 14.dp side
 * padding.
 */
@Composable
fun PortraitInspiredItem(
    modifier: Modifier,
    item: InspiredBean,
    onClick: () -> Unit = {}
) {
    InspiredItem(
        modifier = modifier.heightIn(min = 46.dp),
        item = item,
        iconSize = DpSize(26.dp, 26.dp),
        textSize = 14.sp,
        spacing = 12.dp,
        horizontalPadding = PaddingValues(horizontal = 14.dp),
        onClick = onClick
    )
}

@Composable
fun SimpleAdapterFlowLayout(
    modifier: Modifier,
    variant: Int,
    content: @Composable () -> Unit
) {
    // Keyed on variant, so the policy object is rebuilt only when variant changes, not on every
    // recomposition.
    val measurePolicy = remember(variant) {
        if (variant == 0) {
            SpacedColumnPolicy(spacing = 10.dp)
        } else {
            StaggeredColumnsPolicy(
                horizontalSpacing = 16.dp,
                verticalSpacing = 14.dp
            )
        }
    }
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

/**
 * Null, empty or whitespace-only links do nothing; for other links, surrounding whitespace is
 * trimmed before openUri is called.
 */
fun UriHandler.openUriSafely(link: String?) {
    if (!link.isNullOrBlank()) {
        try {
            openUri(link.trim())
        } catch (e: Exception) {
            // A failure while opening is only printed, so the tap does nothing visible instead of
            // crashing the screen.
            e.printStackTrace()
        }
    }
}
