/*
 * Renders a full-width, dark, translucent hint panel with a close button above a centred block of
 * advice text, one line of which embeds the given percent. The percent line is formatted from the
 * current resources once per percent value. If that lookup throws, StringResolver2.resolve
 * supplies the text instead. The panel carries a pointer modifier whose handler has no event code
 * of its own. A preview renders it in the zh-rTW locale at 320 dp wide.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.usercenter.R

@Composable
fun TopHintContent(
    percent: Int,
    onClick: () -> Unit,
) {
    val string = LocalResources.current
        .let {
            // Keyed on percent only, so the text is rebuilt when percent changes but not when the
            // Resources instance changes.
            remember(percent) {
                // percent is passed as its decimal string, so 15 becomes "15" for the format
                // argument.
                try {
                    it.getString(R.string.vip_home_advice_content, percent.toString())
                } catch (e: Exception) {
                    // Any exception from the lookup or formatting lands here, and this call
                    // receives the raw percent plus the literal "100%".
                    StringResolver2.resolve(R.string.vip_home_advice_content, percent, "100%")
                }

            }
        }

    // Background comes before the 44 dp top padding, so the dark colour also covers that top band.
    // The empty handler keyed on Unit installs a pointer node that is never restarted.
    Column(
        modifier = Modifier
            .background(Color(0xCC000000))
            .padding(top = 44.dp)
            .fillMaxWidth()
            .pointerInput(Unit, EmptyPointerInputHandler),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This close button is the only element that calls onClick.
        IconButton(
            onClick = onClick,
            modifier = Modifier.size(50.dp),
            content = {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = null,
                    tint = Color.White
                )
            },
        )

        // weight(1f) gives this text block the height left below the 50 dp button, and its centred
        // arrangement applies within that space.
        Column(
            modifier =
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = 25.dp)
                    .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.vip_home_advice_title),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            Text(
                stringResource(R.string.vip_home_advice_title2),
                modifier = Modifier.padding(top = 18.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            // Only this line uses the remembered percent text; the other lines read fixed
            // resources directly.
            Text(
                string,
                modifier = Modifier
                    .padding(top = 14.dp),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )

            Text(
                stringResource(R.string.vip_home_advice_content2),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )

            Text(
                stringResource(R.string.vip_home_advice_content3),
                color = Color.White,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Preview(locale = "zh-rTW", widthDp = 320)
@Composable
fun TopHintContentPreview() {
    // Sample percent 15 with a no-op close action.
    TopHintContent(15) {}
}
