/*
 * Shows a rounded white confirmation card with a bold tip title from string resources, the
 * caller's message centered below it, a full-width blue confirm bar and a smaller cancel text
 * button. Each button's click handler passes the caller's lambda to runConfirmAction or
 * runCancelAction, which just invokes it. The preview renders the card with no-op callbacks and a
 * fixed sample message.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R

/**
 * No-op callbacks, so the preview can render without any real account handling.
 */
fun emptyCancelAction() {}
fun emptyConfirmAction() {}

@Preview
@Composable
fun PreviewSwitchAccount(){
    SwitchAccountContent("该小米账号已被注册，是否使用它登录并继续？",::emptyConfirmAction,::emptyCancelAction)
}

/**
 * Runs the caller's cancel lambda directly, with nothing added around it.
 */
fun runCancelAction(cancelAccount: () -> Unit) {
    cancelAccount()
}

fun runConfirmAction(confirmAccount: () -> Unit) {
    confirmAccount()
}

/**
 * The caller owns dismissing the dialog: neither button hides anything itself, they only invoke
 * the passed lambdas.
 */
@Composable
fun SwitchAccountContent(msg: String, confirmAccount: () -> Unit, cancelAccount: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(8.dp))
            .padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.dialog_tip),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF0F172A)
        )
        Text(
            text = msg,
            fontSize = 14.sp,
            modifier = Modifier
                .padding(top = 20.dp),
            color = Color(0xFF0F172A),
            textAlign = TextAlign.Center
        )
        // Modifier order matters here: padding comes first so the 20dp gap stays outside the blue
        // fill, clickable follows background so the whole 36dp bar is tappable, and
        // wrapContentSize comes last to center the label inside the bar.
        Text(
            text = stringResource(id = R.string.dialog_confirm),
            fontSize = 14.sp,
            fontWeight = FontWeight.W500,
            color = Color(0xFFFFFFFF),
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth()
                .height(36.dp)
                .background(Color(0xFF3D73FF), RoundedCornerShape(8.dp))
                .clickable { runConfirmAction(confirmAccount) }
                .wrapContentSize()
        )
        // The 4dp padding sits outside clickable, so only the box of at least 48dp by 36dp reacts
        // to taps, with the label centered in it.
        Text(
            text = stringResource(id = R.string.dialog_cancel),
            fontSize = 14.sp,
            color = Color(0xCC0F172A),
            modifier = Modifier
                .padding(4.dp)
                .widthIn(min = 48.dp)
                .height(36.dp)
                .clickable { runCancelAction(cancelAccount) }
                .wrapContentSize()
        )
    }
}
