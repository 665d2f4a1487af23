/*
 * Lays the tip out as a white rounded card. Inside, two centred texts sit above a row of two
 * equal-width buttons, and a 20 dp spacer closes the card. The composable keeps no state: each tap
 * on a button calls its callback once, and the strings are read from resources whenever it
 * composes.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R

/**
 * The reset tip: title, the reset message and cancel/confirm buttons, drawn like the
 * abandon-editing card. It only reports the choice; closing is left to the caller.
 */
@Composable
fun ResetTipContent(onCancel: () -> Unit, onConfirm: () -> Unit) {
    // The column fills the width its parent gives it and centres its children. The white
    // background with 12 dp corners is drawn behind all of them, so this modifier alone gives the
    // card its shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The two padding calls add up: 20 dp on each side and 10 dp above the title.
        Text(
            text = stringResource(R.string.v_dialog_title),
            color = Color(0xCC0F172A),
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp,
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(top = 10.dp)
        )

        // textAlign keeps a wrapped message centred line by line. The 30 dp top padding separates
        // it from the title.
        Text(
            text = stringResource(R.string.v_dialog_reset_tip),
            color = Color(0x800F172A),
            fontSize = 14.sp,
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .padding(top = 30.dp),
            textAlign = TextAlign.Center
        )

        // Because both boxes take weight 1f, they split what is left after the 12.5 dp gap. For
        // example, a 300 dp card loses 24 dp to this row's padding, leaving 276 dp, and (276 −
        // 12.5) / 2 gives 131.75 dp per button.
        Row(
            modifier = Modifier
                .padding(top = 30.dp)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The cancel button is only outlined. Since clickable comes last, the tap area is the
            // whole 38 dp box.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .border(1.dp, Color(0x1A000000), RoundedCornerShape(8.dp))
                    .clickable { onCancel() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.dialog_cancel),
                    color = Color(0xCC0F172A),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // The confirm button is filled blue where cancel is outlined, and it is the same size.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .background(Color(0xFF3D73FF), RoundedCornerShape(8.dp))
                    .clickable { onConfirm() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.dialog_confirm),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // The column has no bottom padding, so this spacer adds the 20 dp of white under the
        // buttons.
        Spacer(modifier = Modifier.fillMaxWidth().height(20.dp))
    }
}
