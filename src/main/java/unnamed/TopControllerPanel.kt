/*
 * Draws a full-width header that layers three parts in a Box: a background image scaled to the
 * width, a top row with a back button and an optional overflow button, and a title with a subtitle
 * pinned to the bottom-left. The isHidden lambda is read only while drawing, so it can hide or
 * show the button row without recomposing the panel. The direction argument decides whether the
 * buttons swap sides. The mirroring comes from the reverseHorizontal extension at the end, which
 * wraps an arrangement or unwraps one that was already reversed.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.usercenter.R

/**
 * 首页的控件顶部
 */

@Composable
fun TopControllerPanel(
    direction: Int = -1,
    contentPadding: PaddingValues = PaddingValues.Zero,
    showSecondAction: Boolean,
    isHidden: () -> Boolean,
    onBack: () -> Unit,
    onSecondAction: () -> Unit,
) {

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {

        // rememberUpdatedState keeps the latest isHidden lambda, so the draw block below always
        // calls the current one, even when a new lambda arrives and the modifier is not rebuilt.
        val stateHidden by rememberUpdatedState(newValue = isHidden)

        Image(
            painter = painterResource(R.mipmap.home_vip_top_bg),
            contentDescription = "Big Image",
            modifier = Modifier
                .fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )

        // A direction of 1 mirrors the row of action buttons
        val arrangement = if (direction == 1) {
            Arrangement.SpaceBetween.reverseHorizontal
        } else {
            // Any other value, including the default -1, keeps plain SpaceBetween, which puts the
            // back button at the start edge and the overflow button at the end edge.
            Arrangement.SpaceBetween
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopStart)
                .padding(
                    contentPadding.excludeSides(8).withPaddingDp(top = 44.dp)
                )
                .drawWithContent {
                    // Skipping drawContent hides only the pixels. The row still takes its layout
                    // space, and its buttons still receive taps while hidden.
                    if (!stateHidden()) {
                        drawContent()
                    }
                },
            horizontalArrangement = arrangement,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(
                onClick = onBack,
                modifier = Modifier.size(50.dp),
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    tint = Color.White
                )
            }

            // When this is false, the row holds only the back button, so SpaceBetween has no
            // second child to space it against.
            if (showSecondAction) {
                IconButton(
                    onClick = onSecondAction,
                    modifier = Modifier.size(50.dp),
                ) {
                    Icon(
                        imageVector = Icons.Filled.MoreVert,
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }
        }

        // Aligned to the bottom of the Box, so the two texts overlay the lower part of the header
        // rather than the top row.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = 12.dp,
                    end = 12.dp,
                    bottom = 12.dp
                ),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.home_vip_top_title),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = stringResource(id = R.string.vip_home_page_content),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                style = TextStyle(color = Color.White),
            )

        }

    }

}

/**
 * Preview at 320 dp wide with the overflow button shown and the row never hidden. Direction stays
 * at -1, so the buttons are not mirrored.
 */
@Composable
@Preview(widthDp = 320)
fun TopControllerPreview() {
    TopControllerPanel(
        showSecondAction = true,
        isHidden = { return@TopControllerPanel false },
        onBack = { },
        onSecondAction = {
        },
    )
}

/**
 * Mirrors a horizontal arrangement; mirroring an already mirrored one gives back the original.
 */
@get:Stable
val Arrangement.Horizontal.reverseHorizontal: Arrangement.Horizontal
    get() = if (this is ReversedHorizontalArrangement) {
        // Returning the stored original stops repeated calls from nesting wrappers inside each
        // other.
        original
    } else {
        ReversedHorizontalArrangement(this)
    }
