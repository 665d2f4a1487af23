/*
 * Renders a consent line: a radio button, an agree label and a tappable agreement title, centred
 * in a full-width column. It keeps no state, so the caller owns checked and must flip it in
 * onRadioClick, while onAgreementClick typically opens the agreement text.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.usercenter.R

@Composable
fun Agreement(
    modifier: Modifier = Modifier,
    checked: Boolean, onRadioClick: () -> Unit, onAgreementClick: () -> Unit
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The row only wraps its content, so the column's horizontal centring places the whole
        // line mid-screen, 20dp below whatever sits above.
        Row(
            modifier = Modifier.padding(top = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selected and unselected colours are the same blue, so colour alone does not show
            // whether checked is set.
            MiniRadioButton(
                selected = checked,
                onClick = onRadioClick,
                colors = RadioButtonDefaults.colors(selectedColor = Color(0xFF3D73FF), unselectedColor = Color(0xFF3D73FF))
            )

            Text(
                modifier = Modifier.padding(start = 6.dp),
                text = stringResource(R.string.label_agree),
                fontSize = 12.sp,
                color = Color(0x8A333333)

            )

            // Only this text is clickable. Tapping the agree label does not toggle the radio, and
            // because clickable comes before padding, the 2dp start gap lies inside the tap area.
            Text(
                modifier = Modifier
                    .clickable(onClick = onAgreementClick)
                    .padding(start = 2.dp),
                text = stringResource(
                    R.string.automatic_renewal_agreement
                ),
                fontSize = 12.sp,
                color = Color(0xFF3D73FF)
            )
        }
    }
}
