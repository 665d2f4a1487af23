/*
 * Draws a round report icon and a pill-shaped report button with a label, and a tap on either
 * opens the feedback screen through FeedbackActivity.launch(context, true). ReportButton is a
 * fixed image. ReportTextButton turns its visible flag into one transition that drives two things
 * together: its horizontal padding and whether the label is shown. Both buttons use the same
 * drawable and the same solidBorder arguments. ReportPreview puts the two side by side so they can
 * be compared in the preview.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.rememberTransition
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.feedback.FeedbackActivity
import com.telsatec.aicore.R

@Composable
fun ReportButton(
    modifier: Modifier
) {
    val context = LocalContext.current
    // Because clickable comes before solidBorder and padding, the tap area covers the bordered and
    // padded bounds as well as the 20.dp icon.
    Image(
        painterResource(id = R.drawable.ic_ai_core_report),
        contentDescription = null,
        modifier = modifier
            .clickable {
                // Taps do nothing for VIP users. ReportTextButton below launches feedback without
                // this check.
                if (!VipManager.getInstance().isVip()) {
                    FeedbackActivity.launch(context, true)
                }
            }
            .solidBorder(
                6.dp,
                0.dp,
                6.dp,
                Color(0x0F000000),
                Color(0xB3FFFFFF),
                CircleShape
            )
            .padding(5.dp)
            .size(20.dp)
    )
}

@Preview
@Composable
fun ReportPreview() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ReportButton has no default for modifier, so the preview passes a plain Modifier.
        ReportButton(modifier = Modifier)
        ReportTextButton(modifier = Modifier)
    }
}

@Composable
fun ReportTextButton(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
) {
    val context = LocalContext.current

    val target = visible
    // The state is remembered once with the first visible value. If that value is true, the
    // transition starts already settled and nothing animates on first composition.
    val state = remember { MutableTransitionState(target) }
    // Setting targetState on each recomposition sends later changes to visible through the
    // existing transition, which then animates toward the new value.
    state.targetState = target
    val transition = rememberTransition(state)
    val dpstart by transition.animateDp(
        label = "DpAnimation"
    ) {
        // Going from visible to hidden animates the horizontal padding from 12.dp down to 5.dp.
        // Hidden, the content is 5 + 20 + 5 = 30 dp wide, which matches the fixed 30.dp height.
        if (it) 12.dp else 5.dp
    }
    Row(
        modifier = modifier
            .height(30.dp)
            .clickable {
                FeedbackActivity.launch(context, true)
            }
            .solidBorder(
                6.dp,
                0.dp,
                6.dp,
                Color(0x0F000000),
                Color(0xB3FFFFFF),
                CircleShape
            )
            .padding(horizontal = dpstart),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(id = R.drawable.ic_ai_core_report),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        // This reads the same transition as dpstart, so the label's fade and width change stay in
        // step with the padding animation.
        transition.AnimatedVisibility(
            visible = {
                it
            },
            enter = fadeIn() + expandHorizontally(),
            exit = fadeOut() + shrinkHorizontally()
        ) {

            Text(
                text = stringResource(id = R.string.ai_core_report),
                modifier = Modifier,
                style = TextStyle(
                    fontSize = 10.sp,
                    fontWeight = FontWeight(500)
                )
            )
        }
    }

}
