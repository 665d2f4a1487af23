/*
 * Draws a tutorial detail screen from a TutorialAllBean: a header row with back and feedback icons
 * around the title, then the bean's items, then an optional start button. TutorialDetailMain picks
 * a layout from the orientation value given by AdaptiveUiValuesProvider. It is either a centered
 * vertical list capped at 600dp or a horizontal row. Both layouts call addTutorialItems, which
 * draws the cards, and differ only in the item-modifier function passed to it. Dark mode only
 * swaps color resources, icons and tints; the layout stays the same.
 */
package unnamed

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.base.windowadapter.AdaptiveUiValuesProvider
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.tutorial.R

/**
 * When isFullScreen is true, values is ignored and system-bar insets are used instead. Neither
 * callback is invoked during composition, only from click handlers.
 */
@Composable
fun TutorialDetailMain(
    isFullScreen: Boolean = true,
    values: PaddingValues = PaddingValues.Zero,
    bean: TutorialAllBean,
    onBackClick: () -> Unit,
    showStartButton: Boolean,
    isDarkMode: Boolean = false,
    onStartClick: () -> Unit,
    onFeedbackClick: () -> Unit,
) {

    // Created outside the provider and handed to whichever list branch is composed, so both
    // layouts share one LazyListState.
    val listState = rememberLazyListState()

    // Applied after background in the Column chain, so the background color fills the whole area
    // while the content is inset.
    val modifier = if (isFullScreen) {
        Modifier.systemBarsPadding()
    } else {
        Modifier.padding(values)
    }

    AdaptiveUiValuesProvider { orientation ->

        val backColor =
            colorResource(if (isDarkMode) R.color.tutorial_black_background else R.color.tutorial_background)

        val textTitleColor =
            colorResource(if (isDarkMode) R.color.tutorial_white else R.color.tutorial_black)

        Column(
            Modifier
                .fillMaxSize()
                .background(backColor)
                .then(modifier)

        ) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Dark mode picks a separate back icon and also tints it white through the
                // colorFilter below.
                val back = when (isDarkMode) {
                    true -> R.drawable.ic_back_black_mode
                    false -> R.drawable.ic_tutorial_back
                }

                // The 40dp box is the tap target because clickable comes after size. The two 5dp
                // paddings around solidBorder shrink the drawn icon to 20dp (40 - 5*2 - 5*2).
                Image(
                    painter = painterResource(id = back),
                    contentDescription = stringResource(com.ralbenex.commont.R.string.describe_back),
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .size(40.dp)
                        .clickable { onBackClick() }
                        .padding(5.dp)
                        .solidBorder(
                            6.dp, 0.dp, offsetY = 6.dp,
                            shadowColor = Color(0x0F000000),
                            borderColor = if (isDarkMode) Color(0xFF1D1D1D) else Color.White,
                            shape = CircleShape
                        )
                        .padding(5.dp),
                    colorFilter = if (isDarkMode) ColorFilter.tint(Color.White) else null
                )


                // SpaceBetween places the title between the two icons. Their outer paddings differ
                // (10dp start vs 5dp end), so the title is not exactly centered.
                Text(
                    text = BlankStrings.orEmptyIfBlank(bean.name),
                    color = textTitleColor,
                    style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
                )



                // 10dp padding inside the 40dp clickable box leaves a 20dp icon, matching the back
                // icon's drawn size.
                Image(
                    painter = painterResource(com.ralbenex.tutorial.R.drawable.ic_tutorial_feedback),
                    contentDescription = stringResource(com.ralbenex.commont.R.string.feedback_title),
                    modifier = Modifier
                        .padding(end = 5.dp)
                        .size(40.dp)
                        .clickable {
                            onFeedbackClick()
                        }
                        .padding(10.dp),
                    colorFilter = if (isDarkMode) ColorFilter.tint(Color.White) else null
                )

            }

            // Only orientation 0 gets the vertical list; every other value falls to the row
            // branch. weight(1f) gives the list the height left between the header and the start
            // button.
            if (orientation == 0) {
                LazyColumn(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .widthIn(max = 600.dp)
                        .fillMaxWidth()
                        .weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(17.dp),
                    reverseLayout = false,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The function reference fits the LazyItemScope.() -> Modifier parameter
                    // because its single LazyItemScope argument becomes the receiver.
                    addTutorialItems(bean, isDarkMode, ::verticalItemModifier)
                }
            } else {

                // A null items list counts as zero, which falls to the else branch below.
                val items = bean.items.orEmpty()

                val count = items.size

                // Each row item is 30% of the parent width, so up to three items leave spare space
                // for these arrangements to share. For example, two items get SpaceEvenly. With
                // zero or four or more items, a fixed 12dp gap is used, and four or more overflow
                // the width and scroll horizontally.
                val horizontalArrangement =
                    when (count) {
                        1 -> Arrangement.Center
                        2 -> Arrangement.SpaceEvenly
                        3 -> Arrangement.SpaceBetween
                        else -> Arrangement.spacedBy(12.dp)
                    }

                // verticalScroll lets tall cards scroll vertically while the LazyRow itself
                // scrolls horizontally.
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    state = listState,
                    contentPadding = PaddingValues(17.dp),
                    reverseLayout = false,
                    horizontalArrangement = horizontalArrangement
                ) {
                    addTutorialItems(bean, isDarkMode, ::parentWidthModifier)
                }
            }

            if (showStartButton) {

                // clickable covers the full-width box, so a tap anywhere across the bottom bar
                // calls onStartClick. Its offsetY is negative, whereas the cards use a positive
                // 6dp.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .clickable { onStartClick() }
                        .fillMaxWidth()
                        .solidBorder(
                            blurRadius = 8.dp,
                            offsetX = 0.dp,
                            offsetY = (-4).dp,
                            shadowColor = Color(0x0F000000),
                            borderColor = Color.White,
                            shape = RoundedCornerShape(8.dp)
                        )
                ) {

                    // The bottom padding (28dp) is larger than the top padding (12dp), so the
                    // label sits above the middle of the bar.
                    Text(
                        text = stringResource(id = R.string.label_start_now),
                        textAlign = TextAlign.Center,
                        color = Color(0xFF3D73FF),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp, bottom = 28.dp),
                        style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    )

                }

            }

        }
    }
}

/**
 * The scope is not used; each card spans the list width, with 20dp above and below.
 */
private fun verticalItemModifier(
    scope: LazyItemScope
): Modifier = Modifier
    .padding(top = 20.dp, bottom = 20.dp)
    .fillMaxWidth()

/**
 * run on the scope is needed because fillParentMaxWidth is only available inside LazyItemScope.
 * 0.3f makes each item 30% of the row's width.
 */
private fun parentWidthModifier(
    scope: LazyItemScope
): Modifier = scope.run { Modifier.fillParentMaxWidth(0.3f) }


/**
 * Emits one lazy item per entry of tutorialBean.items, or nothing when it is null or empty.
 * itemModifier is evaluated inside each item's scope, so callers can use scope-only modifiers.
 */
fun LazyListScope.addTutorialItems(
    tutorialBean: TutorialAllBean,
    isDarkMode: Boolean,
    itemModifier: LazyItemScope.() -> Modifier
) {

    val items = tutorialBean.items.orEmpty()

    itemsIndexed(items) { index, bean ->

        val textColor = colorResource(if (isDarkMode) R.color.tutorial_white else R.color.tutorial_black)

        // itemModifier() runs with this item lambda's LazyItemScope as receiver, before the border
        // modifier is chained on.
        Column(
            modifier = Modifier.then(itemModifier())
                .solidBorder(
                    blurRadius = 8.dp,
                    offsetX = 0.dp,
                    offsetY = 6.dp,
                    shadowColor = Color(0x0F000000),
                    borderColor = if (isDarkMode) Color(0xFF1D1D1D) else Color.White,
                    shape = RoundedCornerShape(8.dp)
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // TextUtils.isEmpty is true for null or zero length, so whitespace-only text is still
            // drawn. Text, image and description are each skipped on their own, so an item with
            // all three empty still draws an empty bordered column.
            if (TextUtils.isEmpty(bean.text).not()) {

                Text(
                    text = bean.text,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 14.dp),
                    color = textColor,
                    style = TextStyle(
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                )

            }

            if (TextUtils.isEmpty(bean.image_url).not()) {

                // Padding is positional for top and end, giving 14dp start, top and end padding
                // and none at the bottom. FillWidth scales the image to the available width,
                // capped at 375dp.
                AsyncImage(
                    model = bean.image_url,
                    contentDescription = null,
                    modifier = Modifier
                        .widthIn(max = 375.dp)
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = 14.dp, 14.dp, 14.dp),
                    contentScale = ContentScale.FillWidth
                )

            }

            // The description uses smaller text (13sp) and a 15dp bottom padding that closes off
            // the card.
            if (TextUtils.isEmpty(bean.desc).not()) {

                Text(
                    text = bean.desc,
                    modifier = Modifier.padding(
                        start = 12.dp,
                        top = 12.dp,
                        end = 12.dp,
                        bottom = 15.dp
                    ),
                    color = textColor,
                    style = TextStyle(fontSize = 13.sp)
                )

            }


        }

        // Only the last index gets the Spacer; with three items, that is index 2. An empty list
        // never reaches this lambda, so size - 1 never compares against -1. The Spacer adds 80dp
        // of padding-only space inside that last lazy item.
        if (index == tutorialBean.items.orEmpty().size - 1) {

            Spacer(
                modifier = Modifier.padding(bottom = 80.dp)
            )

        }

    }

}
