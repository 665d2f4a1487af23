/*
 * Lays out a small footer: an evenly spaced row of tappable legal links, then optional caller
 * content, then a faint caption. ClickText gives every link the same look and tap area.
 * AppFeatures.showSubscriptionInfo() decides whether the member-service link or the subscribe link
 * appears. Previews set inspection mode, so they show both links.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.usercenter.R

@Composable
fun ClickText(modifier: Modifier = Modifier, text: String, onClick: () -> Unit) {
    // The 50dp minimum keeps a usable tap target even for short labels, and the 120dp cap makes
    // longer labels wrap onto several lines.
    TextButton(
        onClick = onClick,
        modifier = modifier.sizeIn(minWidth = 50.dp, minHeight = 50.dp, maxWidth = 120.dp)
    ) {
        Text(
            text = text,
            color = Color(0xFF898989),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 10.sp
        )
    }
}

@Composable
fun InformationTerms(
    title: Int,
    onClickUserAgreement: () -> Unit,
    onClickPrivacyPolicy: () -> Unit,
    onClickMemberService: () -> Unit,
    onClickSubscribe: () -> Unit,
    content: (@Composable () -> Unit)? = null
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            ClickText(
                text = stringResource(id = R.string.setting_user_agreement),
                onClick = onClickUserAgreement
            )

            ClickText(
                text = stringResource(id = R.string.setting_privacy_policy),
                onClick = onClickPrivacyPolicy
            )

            // Previews show every link regardless of the app variant
            if (LocalInspectionMode.current || !AppFeatures.showSubscriptionInfo()) {
                ClickText(
                    text = stringResource(id = R.string.setting_member_service_agreement),
                    onClick = onClickMemberService
                )
            }


            // This condition is the negation of the one above, so at runtime exactly one of the
            // member-service and subscribe links is shown, giving three links; in a preview both
            // show, giving four.
            if (LocalInspectionMode.current || AppFeatures.showSubscriptionInfo()) {
                ClickText(
                    text = stringResource(id = R.string.subscribe_text_6),
                    onClick = onClickSubscribe
                )
            }
        }

        // A null content adds nothing, so the caption follows the link row directly.
        content?.invoke()


        // The alpha byte 0x4D is 77 of 255, so the caption is drawn at about 30% opacity.
        val style = TextStyle(color = Color(0x4D0F172A), fontSize = 10.sp)

        Text(
            text = stringResource(id = title),
            modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 10.dp),
            style = style
        )
    }

}

/**
 * Runs with a Chinese locale, and inspection mode makes both optional links appear.
 */
@Preview(showBackground = true, locale = "zh")
@Composable
fun InformationTermsPreview() {
    InformationTerms(
        R.string.vip_home_page_content,
        {}, {}, {}, {}
    )
}
