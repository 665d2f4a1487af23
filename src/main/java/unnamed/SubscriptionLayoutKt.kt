/*
 * Draws a banner row with a painted background, a centered tip message that fills the free width,
 * and a white pill button that calls `onClick`. `orientation` 1 switches the background drawable,
 * the button font size and both paddings to the landscape values. `tipValue` is called during
 * composition and its result is formatted into the tip string resource.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.photorecover.R

/**
 * The painter is stretched to the full draw size and drawn first, so the row's children appear on
 * top of it.
 */
private fun drawPainterWithContent(painter: Painter, scope: ContentDrawScope) {
    with(painter) { scope.draw(scope.size) }
    scope.drawContent()
}

// An orientation of 1 selects the landscape background and the smaller sizes.
@Composable
fun SubscriptionLayout(
    modifier: Modifier,
    orientation: Int = 0,
    tipValue: () -> Int,
    onClick: () -> Unit,
) {
    val painter = painterResource(
        id = if (orientation == 1)
            R.drawable.sub_layout_bg_landscape else R.drawable.sub_layout_bg
    )

    // This applies only to the button, and the tip text stays at 11.sp.
    val fontSize = if (orientation == 1) 10.sp else 12.sp

    val buttonPadding = if (orientation == 1) {
        Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    } else {
        Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
    }

    val layoutPadding = if (orientation == 1) {
        Modifier.padding(start = 12.dp, end = 12.dp, bottom = 8.dp)
    } else {
        Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp)
    }

    // The draw modifier comes before the padding, so the background also covers the padded edges.
    Row(
        modifier = modifier
            .drawWithContent {
                drawPainterWithContent(painter, this)
            }
            .then(layoutPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // `weight(1f)` gives the tip the width left after the button is measured, and its text is
        // centered within that width.
        Text(
            text = stringResource(id = R.string.definition_subscription_tip, tipValue()),
            modifier = Modifier
                .padding(end = 10.dp)
                .weight(1f),
            color = TelsaTecColors.instance.textColor,
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )

        // `clickable` wraps the background and padding, so the whole pill, including its padding,
        // responds to taps.
        Text(
            text = stringResource(id = com.ralbenex.commont.R.string.unlock_go_now),
            modifier = Modifier
                .clickable(onClick = onClick)
                .background(Color.White, CircleShape)
                .then(buttonPadding),
            color = Color(0xFFFF5FAC),
            fontSize = fontSize
        )
    }
}
