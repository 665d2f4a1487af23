/*
 * Renders a VIP unlock card: a blue gradient panel with a back button, a title chosen from the
 * unlock source, and a white inner card. The inner card lists the features to unlock, a package
 * intro, a purchase button and subscription notes. All the text comes from UnlockSourceTexts,
 * keyed by the source or the commodity. Clicks go back to the caller through the two callbacks.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.commont.R
import com.ralbenex.commont.unlockVip.Commodity
import com.ralbenex.commont.widget.compose.NoIndication

/**
 * Both callbacks default to no-ops, so a caller can leave out either one. The purchase button
 * passes the same commodity it was given back to onCommodityAction.
 */
@Composable
fun UnlockVip(
    source: UnlockSource, commodity: Commodity,
    onCommodityAction: (Commodity) -> Unit = { commodity: Commodity -> },
    onBack: () -> Unit = {}
) {
    // Every clickable inside this block uses NoIndication.instance as its indication, not the
    // theme default.
    CompositionLocalProvider(LocalIndication provides NoIndication.instance) {
        Box(
            Modifier.background(
                Brush.verticalGradient(listOf(Color(0xFF375AF8), Color(0xFF70ABFF))),
                RoundedCornerShape(12.dp)
            ),
            Alignment.TopStart
        ) {
            // Modifier order matters here. The outer 10dp padding sits outside the clickable area,
            // so the touch target is 26 + 4 + 4 = 34dp square, inside a 54dp slot.
            Image(
                painterResource(R.drawable.ic_unlock_vip_back), null,
                Modifier
                    .padding(10.dp)
                    .clickable(onClick = onBack)
                    .padding(4.dp)
                    .size(26.dp)
            )

            // The 34dp top padding places the title below the area used by the back button in the
            // top-start corner.
            Column(
                Modifier.padding(start = 12.dp, top = 34.dp, end = 12.dp, bottom = 12.dp),
                Arrangement.Top, Alignment.CenterHorizontally
            ) {
                Text(
                    UnlockSourceTexts.getTitle(source),
                    Modifier,
                    Color.White,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center
                )

                // Padding applied before the background leaves a 32dp gap above the white card and
                // 12dp below it. The padding after the background adds 20dp top and 8dp bottom
                // inside the card.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp, bottom = 12.dp)
                        .background(Color.White, RoundedCornerShape(18.dp))
                        .padding(top = 20.dp, bottom = 8.dp),
                    Arrangement.Top, Alignment.CenterHorizontally
                ) {
                    val functionsText = UnlockSourceTexts.getUnlockFunction(source)
                    // The feature list for the source is drawn one row per string, with 9dp
                    // between rows.
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                        items(functionsText) {
                            FunctionItem(it)
                        }
                    }

                    Text(
                        UnlockSourceTexts.getUnlockPackageIntroduction(commodity),
                        Modifier.padding(top = 10.dp),
                        Color(0xCC0F172A), fontSize = 12.sp, textAlign = TextAlign.Center
                    )

                    // The height of 44dp is set before the 8dp top padding, so the bordered pill
                    // gets 36dp of height. Its width is the card width minus 18dp on each side.
                    // The clickable comes after solidBorder, so it is sized to that pill.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(44.dp)
                            .padding(start = 18.dp, top = 8.dp, end = 18.dp)
                            .solidBorder(
                                9.dp, 0.dp, 0.dp,
                                Color(0x80375AF8), Color(0xFF375AF8),
                                RoundedCornerShape(100)
                            )
                            .clickable { onCommodityAction(commodity) },
                        Alignment.Center
                    ) {
                        // The label starts at 14sp, and SizeConstraint.All(5.sp) is handed to
                        // AutoSizeText as its size constraint. The 16dp minimum height stops the
                        // label from collapsing.
                        AutoSizeText(
                            UnlockSourceTexts.getUnlockGo(commodity),
                            Modifier
                                .padding(horizontal = 22.dp)
                                .sizeIn(minHeight = 16.dp),
                            Color.White,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            sizeConstraint = SizeConstraint.All(5.sp)
                        )
                    }

                    Text(
                        UnlockSourceTexts.getUnlockSubscriptionInstructions(commodity),
                        Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp),
                        Color(0x800F172A),
                        fontSize = 8.sp
                    )
                }
            }
        }
    }
}


/**
 * Shows the dialog under the zh locale with a Commodity built from literal values. Both callbacks
 * keep their no-op defaults.
 */
@Preview(locale = "zh")
@Composable
private fun UnlockVipPreview() {
    UnlockVip(
        UnlockSource.PhotoErase, Commodity(
            "", 99999,
            "￥98亿", "￥14亿", 2, CommodityFactory.createEmptyDescribe()
        )
    )
}

/**
 * One feature row: a 16dp hook icon, then the text 10dp to its right, centered vertically.
 */
@Composable
fun FunctionItem(s: String) {
    Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(R.drawable.ic_unlock_hook), null, Modifier.size(16.dp))

        Text(
            s, Modifier.padding(start = 10.dp),
            color = Color(0xCC0F172A),
            fontSize = 14.sp
        )
    }
}
