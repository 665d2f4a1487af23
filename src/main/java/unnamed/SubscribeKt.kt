/*
 * Builds a Jetpack Compose subscription screen from small parts: a close button, a free-trial
 * toggle row and an app description area, plus a preview. SubscribeScreen stacks these in one
 * column and hands most data and behaviour to the generic SubscribeState it receives. The switch
 * reads and writes the renewal flag through that state. The main button runs the state's refresh
 * in a coroutine tied to the composition. The state's item list drives a row of legal-link
 * buttons. Several slots take shared lambdas from SubscribeComposables instead of inline content,
 * and SubscribePreview renders the screen with a PreviewSubscribeState.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.telsatec.R
import kotlinx.coroutines.launch

@Composable
fun AppDescription(modifier: Modifier = Modifier){
    // BoxWithConstraints gives the shared lambda a constraints scope, so the description can size
    // itself from the space the caller's modifier allows. In SubscribeScreen that space is the
    // weighted remainder of the column.
    BoxWithConstraints(modifier = modifier, content = SubscribeComposables.boxConstraintsLambda)
}

@Composable
fun CloseButton(modifier: Modifier = Modifier, onClick: () -> Unit){
    // Modifier order matters here. sizeIn guarantees a touch area of at least 40 by 40 dp.
    // clickable comes before padding, so the 5 dp inset also responds to taps. The shadow is drawn
    // inside that padding. Because interactionSource and indication are null, a tap shows no
    // ripple.
    Box(
        modifier = modifier
            .sizeIn(minWidth = 40.dp, minHeight = 40.dp)
            .clickable(interactionSource = null, indication = null, onClick = onClick)
            .padding(5.dp)
            .solidShadow(
                6.dp, 0.dp, 6.dp, Color(0x0F000000), Color(0xB3FFFFFF), CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // The icon is tinted black whatever the theme, and the Box's contentAlignment centres it.
        Icon(
            imageVector = Icons.Default.Close,
            tint = Color.Black,
            contentDescription = null,
        )
    }
}

@Composable
fun FreeTrialSwitch(modifier: Modifier = Modifier, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The background is applied before the horizontal padding, so the grey pill fills the full 56
    // dp row while only the label and switch are inset by 20 dp. SpaceBetween pushes those two to
    // opposite ends.
    Row(
        modifier = modifier
            .height(56.dp)
            .fillMaxWidth()
            .background(Color(0xFFF4F4F4), shape = CircleShape)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is read from a string resource, so it follows the device locale. The switch
        // below keeps no state of its own and shows only what checked says.
        Text(
            text = stringResource(id = R.string.splash_enabled_free_trial),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = TelsaTecColors.instance.textColor
        )
        // 自定义 Switch 样式
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            thumbContent = SubscribeComposables.spacerLambda,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White, // 滑块颜色
                checkedTrackColor = TelsaTecColors.instance.primaryColor,   // 轨道背景
                checkedBorderColor = Color.Transparent,    // 边框颜色

                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = Color(0xFFCECECE),
                uncheckedBorderColor = Color.Transparent
            ))
    }
}

@DrawableRes
@Composable
fun getAppIcon(): Int {
    return com.ralbenex.commont.R.drawable.ic_launcher_round_retouch
}

@Preview(showBackground = true, locale = "ru", device = "spec:width=411dp,height=891dp")
@Composable
fun SubscribePreview( ) {
        // remember keeps one PreviewSubscribeState across preview recompositions. onClose falls
        // back to its empty default, so tapping close does nothing here.
        SubscribeScreen(
            PaddingValues(),
            remember { PreviewSubscribeState() }
        )
}

@Deprecated(message = "废弃了")
@Composable
fun <T> SubscribeScreen(values: PaddingValues, state: SubscribeState<T>, onClose: () -> Unit = {}) {
    // This scope is cancelled when SubscribeScreen leaves the composition, and any refresh still
    // running is cancelled with it.
    val coroutineScope = rememberCoroutineScope()
    // LocalActivity can be null, for example in a preview. That is why the legal-link click below
    // uses a safe cast.
    val activity = LocalActivity.current
    Column(
        modifier = Modifier
            .padding(values)
            .fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            CloseButton(modifier = Modifier.padding(start = 10.dp), onClick = onClose)
        }

        // weight(1f) gives the description all the height left over after the fixed-size rows, so
        // on a short screen this area shrinks first.
        AppDescription(modifier = Modifier.weight(1f).fillMaxWidth())

        // Unqualified calls inside this block, such as boxContent, refresh, getItemList and
        // overlayContent, resolve against state first.
        with(state) {
            // The switch only mirrors renewalAgreed. updateRenewalAgreed must update that value or the
            // thumb will not move.
            FreeTrialSwitch(modifier = Modifier.padding(horizontal = 20.dp), checked = state.getRenewalAgreed(), onCheckedChange = state::updateRenewalAgreed)

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp)
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // boxContent receives the BoxScope, so the state can align its own content inside
                // this 38 dp slot.
                boxContent(this)
            }


            // Each click launches a separate coroutine in coroutineScope, so refresh can suspend
            // without blocking the click handler.
            Button(
                onClick = {
                    coroutineScope.launch {
                        refresh()
                    }
                }, modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 12.dp, end = 20.dp)
                    .height(50.dp)
                    .widthIn(max = 335.dp),
                colors = TelsaTecColors.instance.createButtonColorsAuto(containerColor = TelsaTecColors.instance.primaryColor, contentColor = Color.White)
            ) {
                rowContent(this)
            }

            // Like the other unqualified calls here, automaticRenewalAgreement resolves against
            // state through the enclosing with block.
            automaticRenewalAgreement()

            // A tap calls state.showSheet. The button's label comes from the shared
            // rowContentLambda.
            TextButton(
                onClick = state::showSheet,
                colors = TelsaTecColors.instance.primaryTextColors(),
                modifier = Modifier.padding(top = 12.dp),
                content = SubscribeComposables.rowContentLambda
            )

            Row(
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Bottom
            ) {
                // Each item gets one equally weighted cell, so three items take a third of the
                // width each. An empty list leaves the row empty.
                getItemList().forEach { productName ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        TextButton(
                            onClick = {
                                (activity as? ComponentActivity)?.let {
                                    // The click does nothing when there is no current activity or
                                    // it is not a ComponentActivity.
                                    openLegalLink(it, productName)
                                }
                            },
                            colors = TelsaTecColors.instance.createButtonColorsAuto(containerColor = Color.Transparent, contentColor = Color(0x660F172A))
                        ) {
                            // Font size and line height are both 10 sp, which keeps the title
                            // compact inside its cell.
                            Text(
                                text = productName.title,
                                fontSize = 10.sp,
                                lineHeight = 10.sp
                            )
                        }
                    }
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp)
                    .heightIn(min = 40.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                // overlayContent receives the BoxScope. heightIn keeps this slot at least 40 dp
                // tall even when the content draws nothing.
                overlayContent(this)
            }


            // ProductSelector receives the whole state and is placed last, below all the other
            // rows.
            ProductSelector(state)
        }

    }

}
