/*
 * Draws a full-screen AI ICP filing page: a top bar with a back button and centred title, a large
 * icon, the main text, and a smaller footer pinned near the bottom. Both texts come from one
 * AIICPFilingInfo held by rememberAIICPFilingInfo, and the only outward call is onBack when the
 * button is tapped.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.usercenter.R

/**
 * Every parameter has a default, so the preview can render the screen with no arguments; the
 * default onBack does nothing.
 */
@Preview
@Composable
fun AIICPFilingScreen(modifier: Modifier = Modifier, onBack: () -> Unit = {}) {
    // The same object is kept across recompositions, so mainText and footerText are read from one
    // instance.
    val aiICPFilingSettings = rememberAIICPFilingInfo()
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ShadowCircleBackButton(
                modifier = Modifier
                    .padding(start = 10.dp, top = 2.dp)
                    .size(40.dp),
                values = PaddingValues(5.dp),
            ) {
                // The button only forwards to the caller's onBack; what happens next is up to the
                // caller.
                onBack.invoke()
            }

            // weight(1f) gives the title the width left after the button, and the 50dp end padding
            // equals the button's 10dp start padding plus its 40dp size, so the centred title sits
            // in the middle of the whole row.
            Text(
                modifier = Modifier
                    .padding(end = 50.dp)
                    .weight(1f),
                text = stringResource(R.string.mine_ai_icp_filing),
                color = TelsaTecColors.textColor,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Medium,
            )
        }

        // A null contentDescription marks the icon as decorative for accessibility services.
        Image(
            modifier = Modifier
                .padding(top = 70.dp)
                .size(80.dp),
            painter = painterResource(R.drawable.icon_mine_ai_icp_filing_big),
            contentDescription = null,
        )

        Text(
            modifier = Modifier
                .padding(start = 20.dp, top = 18.dp, end = 20.dp),
            text = aiICPFilingSettings.mainText,
            color = TelsaTecColors.textColor,
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
            fontWeight = FontWeight.Medium,
        )

        // weight(1f) lets this Box take the column height left below the main text, and
        // BottomCenter puts the footer at its bottom, 50dp above the edge.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.BottomCenter
        ) {
            Text(
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp, bottom = 50.dp),
                text = aiICPFilingSettings.footerText,
                color = Color(0xFF999999),
                fontSize = 13.sp,
            )
        }

    }
}

@Composable
fun rememberAIICPFilingInfo(): AIICPFilingInfo {
    // remember has no keys, so AIICPFilingInfo is built once when this call first enters
    // composition.
    return remember {
        AIICPFilingInfo()
    }
}
