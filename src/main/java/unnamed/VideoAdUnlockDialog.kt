/*
 * Draws a white rounded unlock card offering up to three unlock routes: a one-time purchase, a
 * share, and a video ad. Each route appears only when the matching check on VideoAdContentState
 * passes. Every choice goes out through the single onAction integer callback: -1 close, 0
 * purchase, 3 share, 2 video and 5 restore. The video route calls reset() on the state before it
 * reports 2. While the state is running, a countdown line is shown, and its callback also reports
 * 2. VideoAdUnlock is the public entry, and OncePurchase and WatchAdOrShare draw the pill-shaped
 * option rows.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.R

/**
 * Lays out the card top to bottom in a fixed order: close icon, title, the three optional routes,
 * countdown, then either the restore link or a spacer. Every tap is turned into an action code for
 * the caller.
 */
@Composable
private fun videoAdUnlockContent(
    videoAdContentState: VideoAdContentState,
    onAction: (Int) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // The dialog content is only drawn while the state is visible
            .drawWithContent {
                // Only the drawing is skipped here. The column is still composed, measured and
                // laid out, so the card keeps its size whether it is visible or not.
                if (videoAdContentState.isVisible()) {
                    drawContent()
                }
            }
            .background(
                Color.White,
                shape = RoundedCornerShape(12.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The outer padding sits outside clickable and the 4dp padding sits inside it, so the
        // touch area is 26 + 2×4 = 34dp square. That area is inset 10dp from the top-left corner,
        // and align(Start) overrides the column's centring.
        AsyncImage(
            model = R.drawable.icon_unlock_close,
            contentDescription = "close",
            modifier = Modifier
                .padding(start = 10.dp, top = 10.dp)
                .clickable { onAction(-1) }
                .padding(4.dp)
                .size(26.dp)
                .align(Alignment.Start)
        )

        Text(
            modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 6.dp, bottom = 20.dp),
            text = stringResource(R.string.v_dialog_video_unlock_title),
            color = Color(0xFF0F172A),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium
        )

        // The purchase row shows only when the state reports a price, and it shows that price's
        // formatted text.
        if (videoAdContentState.hasPurchasePrice()) {
            OncePurchase(
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 14.dp),
                text = videoAdContentState.purchasePrice(),
                onClick = { onAction(0) }
            )
        }

        if (videoAdContentState.isShareRangeValid()) {
            WatchAdOrShare(
                modifier = Modifier.padding(
                    start = 20.dp,
                    end = 20.dp,
                    top = 14.dp
                ),
                model = R.drawable.icon_unlock_share,
                title = videoAdContentState.shareUnlockContentOne(),
                description = videoAdContentState.shareUnlockContentTwo(),
                onClick = { onAction(3) }
            )
        }

        if (videoAdContentState.isVideoRangeValid()) {
            WatchAdOrShare(
                modifier = Modifier.padding(
                    start = 20.dp,
                    end = 20.dp,
                    top = 14.dp
                ),
                model = R.drawable.icon_unlock_video,
                title = videoAdContentState.videoAdUnlockContentOne(),
                description = videoAdContentState.videoAdUnlockContentTwo(),
                onClick = {
                    videoAdContentState.reset()
                    onAction(2)
                }
            )
        }

        if (videoAdContentState.isRunning()) {
            // The text is read through a delegated state, so each change recomposes this Text. The
            // callback given here reports 2, the same code as the video row, but it does not call
            // reset() first.
            val t by videoAdContentState.getCountdownTextState { onAction(2) }
            Text(
                modifier = Modifier
                    .padding(start = 50.dp, end = 50.dp, top = 8.dp)
                    .fillMaxWidth(),
                text = t,
                color = Color(0xFFBEBEBE),
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }

        if (videoAdContentState.enabled) {
            // The two padding calls add up, giving 32dp above the restore row and 16dp below it.
            Row(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 16.dp)
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.purchased_member),
                    color = Color(0xFF000000),
                    fontSize = 11.sp
                )
                Text(
                    text = stringResource(R.string.tap_to_restore),
                    modifier = Modifier.clickable {
                        // Code 5 is reported only from the restore link, and that link exists only
                        // while enabled is true.
                        onAction(5)
                    },
                    color = Color(0xFF3D73FF),
                    fontSize = 11.sp
                )
            }
        } else {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(top = 32.dp)
            )
        }
    }
}

/**
 * Builds a full-width, 50dp-high clickable row with a purchase icon and centred white text. It is
 * drawn by solidBorder using the two blue colours and a circle shape.
 */
@Composable
fun OncePurchase(
    modifier: Modifier,
    text: AnnotatedString,
    onClick: () -> Unit
) {
    // The caller's modifier comes first in the chain. Any padding it carries therefore sits
    // outside both the click area and the drawn border.
    val solidBorderStyle = modifier
        .fillMaxWidth()
        .height(50.dp)
        .clickable(
            onClick = onClick
        )
        .solidBorder(
            9.dp,
            0.dp,
            0.dp,
            Color(0x80375AF8),
            Color(0xFF375AF8),
            CircleShape
        )

    Row(
        modifier = solidBorderStyle,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            modifier = Modifier
                .padding(start = 20.dp)
                .size(20.dp),
            model = R.drawable.icon_unlock_purchase,
            contentDescription = null
        )
        // The text takes all width left after the icon through weight(1f). Its 40dp end padding
        // matches the icon's 20dp start padding plus its 20dp size, so the label stays centred
        // across the whole pill.
        Text(
            modifier = Modifier
                .padding(end = 40.dp)
                .weight(1f),
            text = text,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * This is the public entry. It wraps the card in WithNoRippleIndication, so every clickable inside
 * is composed within that wrapper.
 */
@Composable
fun VideoAdUnlock(
    videoAdContentState: VideoAdContentState,
    onAction: (Int) -> Unit
) {
    WithNoRippleIndication {
        videoAdUnlockContent(videoAdContentState, onAction)
    }
}

/**
 * This preview uses the zh locale, the pairs 3 to 3 for both constructor pairs, and the price
 * "$0.99".
 */
@Preview(locale = "zh")
@Composable
fun VideoAdUnlockPreview() {
    VideoAdUnlock(
        videoAdContentState = VideoAdContentState(3 to 3, 3 to 3, "$0.99"),
        onAction = {}
    )
}

/**
 * Builds a 44dp-high, light-blue pill with a tinted icon and two stacked one-line texts. It is
 * shared by the share and video routes, which differ only in icon, texts and callback.
 */
@Composable
fun WatchAdOrShare(
    modifier: Modifier,
    model: Any,
    title: String,
    description: String,
    onClick: () -> Unit
) {
    // clickable is placed before background, so the whole row area, including the caller's outer
    // padding context, reacts to taps on the pill.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clickable(onClick = onClick)
            .background(color = Color(0xFFF5F6FF), shape = CircleShape),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tint recolours whatever drawable is passed in as model to the same blue, so both
        // routes match.
        AsyncImage(
            modifier = Modifier
                .padding(start = 20.dp)
                .size(20.dp),
            model = model,
            contentDescription = null,
            colorFilter = ColorFilter.tint(Color(0xFF375AF8))
        )
        // The 40dp end padding balances the icon's 20dp start padding plus its 20dp width. This
        // keeps both lines centred across the full pill, as in OncePurchase.
        Column(
            modifier = Modifier
                .padding(end = 40.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title and the description are each limited to one line.
            AutoSizeText(
                modifier = Modifier.fillMaxWidth(),
                text = title,
                color = Color(0xFF333333),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
            AutoSizeText(
                modifier = Modifier.fillMaxWidth(),
                text = description,
                color = Color(0xFFBEBEBE),
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}
