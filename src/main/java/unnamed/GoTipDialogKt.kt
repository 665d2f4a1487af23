/*
 * Compose content for two confirmation cards that report the user's choice through one Boolean
 * callback: true for the filled primary button and false for the plain secondary one.
 * ChinaGoTipContent shows one fixed message with agree and disagree labels. GoTipContent picks
 * between two messages by its first flag and uses continue and cancel labels. Each tap goes
 * through a private helper that forwards a fixed value, and the preview stacks both cards.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telsatec.aicore.R
import com.ralbenex.commont.R as CommonR

@Composable
fun ChinaGoTipContent(
    onResult: (Boolean) -> Unit
) {

    // The background is applied before padding, so the padding sits inside the white rounded area.
    // The bottom inset is 10.dp against 20.dp on the other sides, and the last button adds 4.dp of
    // its own padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        androidx.compose.material3.Text(
            text = stringResource(id = R.string.ai_core_go_tip_3),
            modifier = Modifier.padding(top = 20.dp),
            color = Color(0xFF0F172A),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )

        // Modifier order matters here. The background is drawn first, then clip, then clickable,
        // so the ripple is clipped to the 8.dp corners. wrapContentSize comes last, which centers
        // the text in the 36.dp-tall full-width box while the whole box stays clickable.
        androidx.compose.material3.Text(
            text = stringResource(id = CommonR.string.dialog_agree),
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(36.dp)
                .background(Color(0xFF3D73FF), RoundedCornerShape(8.dp))
                .clip(RoundedCornerShape(8.dp))
                .clickable { onAgreeClick(onResult) }
                .wrapContentSize(),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )

        // This secondary button has no background, so clip only shapes its click ripple. Its text
        // uses the message's dark tone at roughly 80% alpha (0xCC).
        androidx.compose.material3.Text(
            text = stringResource(id = CommonR.string.dialog_disagree),
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .height(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .clickable { onDisagreeClick(onResult) }
                .wrapContentSize(),
            color = Color(0xCC0F172A),
            fontSize = 14.sp,
        )

    }

}

/**
 * Agree reports true and disagree below reports false, so the caller only sees the Boolean, not
 * which label was shown.
 */
private fun onAgreeClick(onResult: (Boolean) -> Unit) {
    onResult(true)
}

private fun onDisagreeClick(onResult: (Boolean) -> Unit) {
    onResult(false)
}

@Composable
fun GoTipContent(
    first: Boolean,
    onResult: (Boolean) -> Unit,
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            ).padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // first selects between the two message resources, and recomposing with a different value
        // swaps the text.
        androidx.compose.material3.Text(
            text = stringResource(id = if (first) R.string.ai_core_go_tip_1 else R.string.ai_core_go_tip_2),
            modifier = Modifier.padding(top = 20.dp),
            color = Color(0xFF0F172A),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )

        // Unlike the agree button in ChinaGoTipContent, this button has no clip, so its ripple is
        // rectangular even though its background is rounded.
        androidx.compose.material3.Text(
            text = stringResource(id = CommonR.string.dialog_continue),
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(36.dp)
                .background(Color(0xFF3D73FF), RoundedCornerShape(8.dp))
                .clickable { onContinueClick(onResult) }
                .wrapContentSize(),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )

        androidx.compose.material3.Text(
            text = stringResource(id = CommonR.string.dialog_cancel),
            modifier = Modifier
                .padding(4.dp)
                .fillMaxWidth()
                .height(36.dp)
                .clickable { onCancelClick(onResult) }
                .wrapContentSize(),
            color = Color(0xCC0F172A),
            fontSize = 14.sp
        )

    }

}

/**
 * Cancel and continue map to false and true, matching disagree and agree, so callers can handle
 * both cards the same way.
 */
private fun onCancelClick(onResult: (Boolean) -> Unit) {
    onResult(false)
}

private fun onContinueClick(onResult: (Boolean) -> Unit) {
    onResult(true)
}

@Preview
@Composable
fun GoTipContentPreview() {

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The callbacks are empty because the preview only renders layout. first = true shows the
        // first message variant.
        GoTipContent(first = true, onResult = {})
        Spacer(Modifier.height(20.dp))
        ChinaGoTipContent(onResult = {})
    }
}
