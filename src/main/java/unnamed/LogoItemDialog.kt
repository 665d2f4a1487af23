/*
 * Shows a modal confirmation dialog with a prompt, a preview of the given drawable and two
 * buttons, and hands the user's choice to the caller through onCancel or onConfirm. The dialog
 * keeps no shown or hidden state of its own: it stays on screen for as long as the caller keeps
 * calling it, and neither callback removes it.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.usercenter.R

/**
 * iconRes must be a drawable resource id, because painterResource resolves it into the preview
 * image below.
 */
@Composable
fun LogoItemDialog(@DrawableRes iconRes: Int, onCancel: () -> Unit, onConfirm: () -> Unit) {
    // A back press or an outside tap runs onCancel, the same callback as the cancel button.
    Dialog(onDismissRequest = onCancel) {
        Column(
            modifier = Modifier
                .width(340.dp)
                .background(Color(0xFFFFFFFF), RoundedCornerShape(12.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,

            ) {
            // The context is read here so the remembered block below can resolve string resources
            // outside a composable call.
            val context = LocalContext.current
            // remember has no keys, so the joined prompt is built once and reused across
            // recompositions of this dialog.
            val logoTip1 = remember {
                // The two resource strings are joined by a bare comma, so prompt "A" and suffix
                // "B" give "A,B".
                String.format(
                    "%s,%s",
                    context.getString(R.string.change_app_icon_tip3),
                    context.getString(R.string.change_app_icon_sure)
                )
            }
            Text(
                text = logoTip1,
                modifier = Modifier.padding(start = 40.dp, top = 30.dp, end = 40.dp),
                color = Color(0xCC0F172A),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            // contentDescription is null, so accessibility services treat the preview as
            // decorative.
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 30.dp)
                    .size(70.dp)
            )
            // Both buttons share the row's width by weight: 340dp minus 40dp of side padding
            // leaves 300dp, and after the 15dp gap each button gets 142.5dp at a fixed 44dp
            // height.
            Row(
                modifier = Modifier
                    .padding(start = 20.dp, top = 40.dp, end = 20.dp, bottom = 20.dp)
                    .fillMaxWidth()
                    .height(44.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                verticalAlignment = Alignment.Top
            ) {
                // clickable comes before background and padding, so the whole weighted box takes
                // the tap, not just the label.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(onClick = { onCancel() })
                        .background(Color(0xFFF9F9F9), RoundedCornerShape(40.dp))
                        .padding(10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(com.ralbenex.commont.R.string.dialog_cancel),
                        color = Color(0x800F172A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                // Confirm only runs onConfirm; it closes nothing by itself.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(onClick = { onConfirm() })
                        .background(Color(0xFF3D73FF), RoundedCornerShape(40.dp))
                        .padding(10.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(com.ralbenex.commont.R.string.dialog_confirm),
                        color = Color(0xFFFFFFFF),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
}
