/*
 * Shows two save options whose on/off state comes entirely from the caller's flags. A tap on a row
 * and a tap on its switch go to the same callback, so a switch changes only when the caller
 * recomposes with a new flag. The screen draws no background of its own.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.beautycamera.R

/**
 * The camera result page's settings: a back button, the title and one card with the two save
 * options, HD save and watermark removal. A switch shows its option's state; a tap goes to the
 * option's click, which decides (unlock or toggle) and hands the new state back.
 */
@Composable
fun ResultSettingScreen(
    hdSaveEnabled: Boolean,
    removeWatermarkEnabled: Boolean,
    onBack: () -> Unit,
    onFirstItemClick: () -> Unit,
    onSecondItemClick: () -> Unit,
) {
    // The 16 dp horizontal padding applies to every child, so the card is also inset 16 dp from
    // both screen edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        // Because the modifier order is padding, then size, then clickable, the tap area is just
        // the 32 dp icon. The 10 dp of vertical padding lies outside it.
        Image(
            painter = painterResource(id = R.drawable.ic_back_controller),
            contentDescription = stringResource(id = com.ralbenex.commont.R.string.describe_back),
            modifier = Modifier
                .padding(vertical = 10.dp)
                .size(32.dp)
                .clickable(onClick = onBack)
        )
        // The texts are white or translucent white, and the column draws no background, so they
        // rely on the dark area the caller places behind the screen.
        Text(text = stringResource(id = R.string.bc_setting), color = Color.White, fontSize = 20.sp)
        Spacer(modifier = Modifier.size(16.dp))
        Text(text = stringResource(id = R.string.bc_general_settings), color = Color(0x8AFFFFFF), fontSize = 12.sp)
        Spacer(modifier = Modifier.size(8.dp))
        // The card's translucent fill and 12 dp corners frame both rows, which fill its width.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0x1FFFFFFF), RoundedCornerShape(12.dp))
        ) {
            ResultSettingRow(R.drawable.ic_bc_hd, R.string.bc_hd_save, hdSaveEnabled, onFirstItemClick)
            // The divider is inset 16 dp on each side, matching the rows' horizontal padding.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = Color(0x1FFFFFFF))
            // This is the second option, with the same layout as the first; its switch reflects
            // removeWatermarkEnabled.
            ResultSettingRow(
                R.drawable.ic_bc_remove_watermark,
                R.string.bc_remove_watermark,
                removeWatermarkEnabled,
                onSecondItemClick
            )
        }
    }
}

/**
 * A tap on the row and a change of its switch both call onClick. The Boolean the switch proposes
 * is discarded, so the displayed state is only what checked says.
 */
@Composable
private fun ResultSettingRow(iconRes: Int, labelRes: Int, checked: Boolean, onClick: () -> Unit) {
    // clickable comes before padding, so the tap area includes the 16 dp and 12 dp margins around
    // the content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(painter = painterResource(id = iconRes), contentDescription = null, modifier = Modifier.size(24.dp))
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the label all the width left over, which pushes the switch to the row's
        // end.
        Text(
            text = stringResource(id = labelRes),
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier.weight(1f)
        )
        // Ignoring the proposed value keeps the switch in step with the caller. For example, if
        // onClick starts an unlock instead of toggling, the switch stays off.
        Switch(checked = checked, onCheckedChange = { onClick() })
    }
}
