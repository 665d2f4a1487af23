/*
 * Builds a subscription introduction screen in Jetpack Compose: a crown image, a white title, a
 * row of five feature icons with labels and, in the full screen, a horizontal banner.
 * SubscribeIntroduce and FunctionIntroduce lay out the same header. Only SubscribeIntroduce
 * scrolls vertically and adds HorizontalBanner, fed with its list argument.
 * FunctionIntroduceContent supplies the icon row and draws each entry through TextIcon, which
 * pairs a bordered circular image with an auto-sized label.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralbenex.usercenter.R


/**
 * Header-only form of SubscribeIntroduce, with the same crown, title and icon row but no scrolling
 * and no banner.
 */
@Composable
fun FunctionIntroduce(values: PaddingValues = PaddingValues.Zero) {

    Column(
        modifier = Modifier.padding(values),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            modifier = Modifier.size(90.dp, 68.dp),
            painter = painterResource(id = R.drawable.vip_subscribe_crown),
            contentDescription = null
        )

        Text(
            modifier = Modifier.padding(start = 30.dp, end = 30.dp, top = 16.dp),
            text = stringResource(id = R.string.new_vip_fragment_title),
            color = Color.White,
            fontSize = 22.sp
        )

        // The 30 dp side padding comes before fillMaxWidth, so the row takes the full width minus
        // 60 dp.
        FunctionIntroduceContent(
            modifier = Modifier
                .padding(start = 30.dp, end = 30.dp, top = 18.dp)
                .fillMaxWidth()
        )

    }
}

@Composable
fun FunctionIntroduceContent(
    modifier: Modifier = Modifier
) {
    // remember without keys builds the five icon/label pairs on first composition, and
    // recompositions reuse that list instead of allocating a new one.
    val icons = remember {
        listOf(
            Pair(com.ralbenex.commont.R.drawable.ic_icon_hairstyle, com.ralbenex.commont.R.string.function_hair),
            Pair(com.ralbenex.commont.R.drawable.ic_icon_ai_painting, com.ralbenex.commont.R.string.function_ai_painting),
            Pair(com.ralbenex.commont.R.drawable.ic_icon_one_click_cutout, com.ralbenex.commont.R.string.function_one_click_cutout),
            Pair(com.ralbenex.commont.R.drawable.ic_icon_beauty_camera, com.ralbenex.commont.R.string.function_beauty_camera),
            Pair(com.ralbenex.commont.R.drawable.ic_icon_white_black, com.ralbenex.commont.R.string.function_photo_fix),
        )
    }

    // SpaceBetween pins the first and last icons to the row edges and spreads the gaps evenly.
    // Five 44 dp items need at least 220 dp, and below that there is no gap left.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // List order is the left-to-right order on screen. In each pair, first is the drawable and
        // second is the label string.
        icons.forEach {
            TextIcon(icon = it.first, text = it.second)
        }

    }

}

/**
 * 页面整体布局
 */
@Composable
fun SubscribeIntroduce(
    values: PaddingValues = PaddingValues.Zero,
    list: List<BannerBean> = rememberBannerBeans()
) {

    // verticalScroll comes before padding, so the caller's padding sits inside the scrolled
    // content and moves with it rather than framing the viewport.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(state = rememberScrollState())
            .padding(values),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            modifier = Modifier.size(90.dp, 68.dp),
            painter = painterResource(id = R.drawable.vip_subscribe_crown),
            contentDescription = null
        )

        Text(
            modifier = Modifier.padding(start = 30.dp, end = 30.dp, top = 16.dp),
            text = stringResource(id = R.string.new_vip_fragment_title),
            color = Color.White,
            fontSize = 22.sp
        )

        FunctionIntroduceContent(
            modifier = Modifier
                .padding(start = 30.dp, end = 30.dp, top = 18.dp)
                .fillMaxWidth()
        )


        // Only this variant shows the banner, and list defaults to rememberBannerBeans() when the
        // caller passes none.
        HorizontalBanner(
            modifier = Modifier.padding(top = 15.dp),
            list = list
        )


    }

}

@Composable
fun TextIcon(
    @DrawableRes icon: Int,
    @StringRes text: Int,
) {

    // The column's fixed 44 dp width matches the image size, so a long label wraps or shrinks
    // instead of widening its slot in the row.
    Column(
        modifier = Modifier.width(44.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The three leading dp values go to solidBorder by position, so their meaning is defined
        // there. The colours and CircleShape are passed by name.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier
                .size(44.dp)
                .solidBorder(
                    12.dp,
                    0.dp,
                    4.dp,
                    shadowColor = Color(0xFF3D73FF),
                    borderColor = Color.White,
                    shape = CircleShape
                ),
            )

        // Label limited to two lines in a fixed height; the text may shrink down to 4.sp to fit
        AutoSizeText(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .height(24.dp),
            text = stringResource(text),
            color = Color.White,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            maxLines = 2,
            sizeConstraint = SizeConstraint.All(4.sp)
        )
    }

}
