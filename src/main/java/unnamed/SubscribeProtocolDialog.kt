/*
 * Builds the body of a subscription-agreement dialog in Compose: a title, a message whose
 * bracketed protocol name is a tappable link, and a cancel/agree button row.
 * SubscribeProtocolContent lays out the card and gets the message from
 * rememberContentAnnotatedString, which reads the string resource and attaches a clickable link
 * annotation. Link taps go through the caller's LinkInteractionListener, and the buttons call
 * dismiss and toSubscribeBack directly. No show/hide state is held here, so the caller controls
 * visibility.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R

/**
 * Renders the card under the zh locale with no-op callbacks, so the link and buttons do nothing in
 * the preview.
 */
@Preview(locale = "zh")
@Composable
fun PreviewSubscribeProtocolContent() {
    SubscribeProtocolContent(
        protocolClick = {},
        dismiss = {},
        toSubscribeBack = {}
    )
}

/**
 * The composable is stateless, and each callback is passed straight to its control, so the caller
 * decides what the link, cancel and agree taps do.
 */
@Composable
fun SubscribeProtocolContent(
    protocolClick: LinkInteractionListener,
    dismiss: () -> Unit,
    toSubscribeBack: () -> Unit
) {
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color.White
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = stringResource(R.string.permission_title),
                modifier = Modifier.padding(top = 18.dp),
                color = TelsaTecColors.instance.textColor,
                fontWeight = FontWeight.Medium,
                fontSize = 16.sp
            )


            // The alpha byte 0x99 is 153/255, about 60% opacity of the dark text over the white
            // surface.
            Text(
                text = rememberContentAnnotatedString(protocolClick),
                modifier = Modifier.padding(start = 24.dp, top = 10.dp, bottom = 20.dp, end = 24.dp),
                color = Color(0x990F172A),
                fontSize = 14.sp

            )

            HorizontalDivider(
                color = Color(0xFFE7E7E7)
            )
            // IntrinsicSize.Min limits the row to its tallest button, so the VerticalDivider spans
            // the button height instead of stretching.
            Row(
                Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both buttons use weight 1, so they split the width equally on either side of the
                // divider.
                TextButton(
                    modifier = Modifier.weight(1F),
                    onClick = dismiss,
                    colors = TelsaTecColors.instance.createButtonColorsAuto(
                        contentColor = TelsaTecColors.instance.textColor
                    ),
                    content = { Text(stringResource(R.string.dialog_cancel)) }
                )

                VerticalDivider(
                    color = Color(0xFFE7E7E7)
                )

                TextButton(
                    modifier = Modifier.weight(1f),
                    onClick = toSubscribeBack,
                    colors = TelsaTecColors.instance.createButtonColorsAuto(
                        contentColor = TelsaTecColors.instance.primaryColor
                    ),
                    content = { Text(stringResource(R.string.dialog_agree_and_continue)) }
                )


            }

        }
    }
}


@Composable
fun rememberContentAnnotatedString(protocolClick: LinkInteractionListener): AnnotatedString {
    // The remember block below has no keys and keeps its first link lambda, so this state lets
    // that lambda still reach the newest listener after recomposition.
    val listenerState = rememberUpdatedState(newValue = protocolClick)
    val ctx = LocalContext.current


    // The text and link range are built on first composition only, and a later ctx or resource
    // change is not re-read while this stays in composition.
    return remember {
        val protocolTitle = ctx.getString(com.ralbenex.usercenter.R.string.dialog_subscribe_protocol_content)

        // For example, in "请阅读《协议》" start is 3 and end is 6+1=7, so the range covers the marks
        // too. Without "》", end becomes -1+1=0 and the link is skipped.
        val start = protocolTitle.indexOf("《")
        val end = protocolTitle.indexOf("》") + 1

        buildAnnotatedString {
            append(protocolTitle)
            // Only the text between the book-title marks is made clickable
            if (start >= 0 && start < end) {
                // The handler reads listenerState.value at tap time rather than capturing
                // protocolClick.
                addLink(
                    LinkAnnotation.Clickable(
                        "protocol",
                        TextLinkStyles(
                            SpanStyle(
                                color = TelsaTecColors.instance.primaryColor
                            )
                        )
                    ) { listenerState.value.onClick(it) },
                    start,
                    end
                )
            }
        }
    }
}
