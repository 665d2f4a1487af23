/*
 * Builds the discount paywall screen by filling three DiscountPayScaffold slots: content gets the
 * Banner card, background gets the DiscountPay purchase panel, and logo gets the Description
 * header with its close control. The scaffold passes each slot a window mode and PaddingValues.
 * Banner and Description branch on WindowMode.Companion.getWPA(windowMode), so both switch layouts
 * together. Title, content and option ids come from the BasePurchaseFlow into DiscountPay. Taps go
 * back to the flow through the small wrapper classes for term labels, goods fetching and payment.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.usercenter.R

/**
 * Only the getWPA branch uses contentPadding. The other branch ignores it and uses fixed 18 dp
 * insets inside a white sheet.
 */
@Composable
private fun Banner(windowMode: Int, contentPadding: PaddingValues) {
    // When getWPA is true the card is compact and square (aspectRatio 1f on full width) on a
    // near-white background. The heading that appears here in the other branch is drawn by
    // Description instead.
    if (WindowMode.Companion.getWPA(windowMode)) {
        val bg = Modifier
            .background(Color(0xFFFCFCFC))
            .fillMaxSize()

        val imagePadding = 16.dp

        // The fixed insets (16 dp left and right, 20 dp top and bottom) are combined with the
        // scaffold's contentPadding through mergePaddingList, so the compact card keeps clear of
        // both.
        DiscountBannerCard(
            containerModifier = bg,
            isCompact = true,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentPadding = PaddingValues(imagePadding, 20.dp, imagePadding, 20.dp) mergePaddingList
                contentPadding,
            space = 16.dp
        )
    } else {
        // Padding comes after background in the chain, so the 45 dp bottom space still lies inside
        // the white, top-rounded sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    Color.White, shape = RoundedCornerShape(
                        topStart = 18.dp, topEnd = 18.dp
                    )
                )
                .padding(bottom = 45.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // align(Alignment.Start) overrides the column's CenterHorizontally for this heading
            // only, so it sits left while the card stays centred.
            Text(
                text = "Photo retouch membership",
                color = TelsaTecColors.instance.textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .padding(start = 18.dp, top = 16.dp, end = 18.dp)
                    .align(alignment = Alignment.Start)
            )
            // The default card options are used here, with 10 dp spacing instead of the 16 dp used
            // by the compact branch.
            DiscountBannerCard(
                containerModifier = Modifier.padding(top = 16.dp),
                contentPadding = PaddingValues(horizontal = 18.dp),
                space = 10.dp
            )
        }
    }
}

/**
 * Layers the header over a full-size background image: a title row with a close button, a subtitle
 * and the offer images. contentPadding insets only the column, so the background still fills the
 * whole box.
 */
@Composable
fun Description(windowMode: Int, contentPadding: PaddingValues, onClose: () -> Unit) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // ContentScale.Crop fills the box edge to edge and crops any overflow, so it never leaves
        // bars.
        AsyncImage(
            model = R.drawable.bg_discount_pay,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        Column(
            modifier = Modifier.fillMaxWidth().padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier.fillMaxWidth().height(44.dp)
            ) {
                Text(
                    text = stringResource(R.string.discount_title),
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(start = 18.dp)
                )
                Image(
                    painter = painterResource(R.drawable.ic_discount_star),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(26.dp)
                )
                // The weighted Spacer takes all leftover row width, which pushes the close button
                // to the far end.
                Spacer(modifier = Modifier.weight(1f))
                // Close button without a ripple indication
                Box(
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(40.dp)
                        .clickable(
                            interactionSource = null,
                            indication = null,
                            role = Role.Button,
                            onClick = onClose
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The 40 dp clickable box is larger than the 30 dp icon, which widens the tap
                    // area. Padding comes after withShadow in the chain, so the glyph is drawn 5
                    // dp inside the bounds withShadow receives.
                    Image(
                        painter = painterResource(R.drawable.ic_close_black_48dp),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.dp)
                            .withShadow()
                            .padding(5.dp)
                    )
                }
            }

            Text(
                text = stringResource(R.string.discount_subtitle),
                color = Color.White,
                fontSize = 14.sp,
                modifier = Modifier.padding(horizontal = 18.dp)
            )

            // weight(1f) gives the offer images whatever column height remains below the 44 dp
            // title row and the subtitle.
            OffGiftImage(Modifier.weight(1f).padding(top = 6.dp))
        }

        // This is declared after the Column, so in WPA mode the caption is drawn on top, pinned to
        // the bottom-start corner.
        if (WindowMode.Companion.getWPA(windowMode)) {
            Text(
                text = "Photo retouch membership",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(18.dp).align(Alignment.BottomStart)
            )
        }
    }
}

/**
 * Splits the row into two equal weighted halves, each image capped at 200 by 200 dp. The left
 * image gets CenterEnd and the right gets CenterStart in aligned.
 */
@Composable
private fun OffGiftImage(modifier: Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.Absolute.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = R.drawable.ic_discount_50off,
            contentDescription = null,
            modifier = Modifier
                .weight(1f)
                .sizeIn(maxWidth = 200.dp, maxHeight = 200.dp)
                .aligned(1f, Alignment.CenterEnd)
        )

        AsyncImage(
            model = R.drawable.ic_discount_gift_box,
            contentDescription = null,
            modifier = Modifier
                .weight(1f)
                .sizeIn(maxWidth = 200.dp, maxHeight = 200.dp)
                .aligned(1f, Alignment.CenterStart)
        )
    }
}

/**
 * closeAction defaults to a no-op, so the close button does nothing unless a caller passes a
 * handler.
 */
@Composable
fun DiscountPayPage(
    closeAction: () -> Unit = {},
    activity: BasePurchaseFlow
) {
    // The window mode is read from rememberAdaptiveUiValuesState on each composition. The three
    // callback wrappers are remembered with activity as the key, so recompositions reuse them and
    // new ones are built only for a different flow object. The background slot ignores the mode it
    // receives.
    DiscountPayScaffold(
        mode = rememberAdaptiveUiValuesState().value,
        content = { windowMode, p -> Banner(windowMode, p) },
        background = { _, p ->
            DiscountPay(
                values = p,
                stringRes = activity.titleRes(),
                content = activity.content,
                buttonLabelResIds = activity.optionIds(),
                onLabelClick = remember(activity) { DiscountPayTermFunction(activity) },
                fetchDiscount = remember(activity) { DiscountPayGoodsFunction(activity) },
                onPay = remember(activity) { DiscountPayOnPayFunction(activity) }
            )
        },
        logo = { windowMode, p -> Description(windowMode, p, closeAction) }
    )
}

/**
 * Previews the page on the device profile named in the annotation, using a TrialOfferPaywall built
 * from the preview context as the flow. closeAction keeps its default.
 */
@Composable
@Preview(device = "id:pixel_6")
fun DiscountPayPagePreview() {
    DiscountPayPage(
        activity = TrialOfferPaywall(LocalContext.current)
    )
}
