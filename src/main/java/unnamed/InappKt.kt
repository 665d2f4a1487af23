/*
 * Draws a fixed-height row of payment choices and reports the tapped one through callback as 1 or
 * 2. Those are the same values compared against selectIndex to mark each button selected. Choices
 * appear only when the commodity's supportPaymentType is 3. The second choice is hidden when
 * AppFeatures.isFeatureTwo() is true outside the Compose preview, so previews always show both.
 * PaymentTypeRadioButton draws each choice as a clickable rounded box holding an icon, a centred
 * label and a radio indicator.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.usercenter.R

fun invokeIfPresent(function: (() -> Unit)?) {
    function?.invoke()
}

/**
 * Passes the fixed index 1 that Inapp compares selectIndex against for the first choice;
 * invokeWithTwo does the same with 2.
 */
fun invokeWithOne(callback: (Int) -> Unit) {
    callback.invoke(1)
}

fun invokeWithTwo(callback: (Int) -> Unit) {
    callback.invoke(2)
}

@Composable
fun Inapp(
    modifier: Modifier = Modifier,
    commodityBean: CommodityBean?,
    selectIndex: Int,
    callback: (Int) -> Unit
) {

    Row(
        modifier = modifier.height(60.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        // A null commodityBean, or any other supportPaymentType value, leaves the row empty.
        if (commodityBean?.supportPaymentType == 3) {
            PaymentTypeRadioButton(
                selected = selectIndex == 1,
                icon = R.drawable.icon_payment_alipay,
                label = "支付宝",
                onClick = {
                    invokeWithOne(callback)
                }
            )

            // LocalInspectionMode is true in previews, where the feature check is bypassed and the
            // second choice is always drawn.
            if (!LocalInspectionMode.current && (AppFeatures.isFeatureTwo())) {
                // do nothing
            } else {
                PaymentTypeRadioButton(
                    selected = selectIndex == 2,
                    icon = R.drawable.icon_payment_wechat,
                    label = "微信",
                    onClick = {
                        invokeWithTwo(callback)
                    }
                )
            }
        }
    }
}


@Composable
fun PaymentTypeRadioButton(
    @DrawableRes icon: Int,
    label: String,
    selected: Boolean,
    onClick: (() -> Unit)?
) {
    // clickable comes before background and padding, so the whole 140 by 44 box, including its
    // padded edges, responds to taps.
    Row(
        modifier = Modifier
            .size(140.dp, 44.dp)
            .clickable {
                invokeIfPresent(onClick)
            }
            .background(
                color = Color(0xFFF5FAFF),
                shape = RoundedCornerShape(10.dp)
            )
            .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            modifier = Modifier
                .padding(2.dp)
                .size(28.dp),
            painter = painterResource(id = icon),
            contentDescription = label
        )

        // weight(1f) gives the label the width left between the icon and the radio, and the text
        // is centred within it.
        Text(
            modifier = Modifier.weight(1f),
            text = label,
            color = Color(0xFF333333),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )

        // Selected and unselected colours are set equal, and onClick is null, so the row's
        // clickable is the only click handler supplied here.
        MiniRadioButton(
            selected = selected,
            onClick = null,
            colors = RadioButtonDefaults.colors(
                selectedColor = Color(0xFF3D73FF),
                unselectedColor = Color(0xFF3D73FF)
            ),
        )
    }
}
