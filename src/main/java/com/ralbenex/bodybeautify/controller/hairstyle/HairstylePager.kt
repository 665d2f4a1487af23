/*
 * Draws the hairstyle panel in Jetpack Compose. A two-tab header switches between the style list
 * and the color content, and both read one HairstyleState that holds the tab flag, the gender
 * flag, the paged hair list and the current selection. StyleContent lays out the gender toggles,
 * the expand and clear buttons and a lazy row of hair cards fed by paging items, with ten blank
 * placeholders while the list is empty. It calls onRetry on mediator refresh errors and, while the
 * list is empty, listens for network changes so it can refresh the list. Each HairBeanItem
 * collects its bean's cacheState flow to choose between a spinner, a download badge or nothing,
 * and draws a check mark and a tag on top.
 */
package com.ralbenex.bodybeautify.controller.hairstyle

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import coil3.compose.AsyncImage
import com.ralbenex.body.R
import com.ralbenex.bodybeautify.BodyViewModel
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.composeex.PreviewApplication
import com.ralbenex.database.bean.HairBean
import unnamed.AppBuildConfig
import unnamed.AppFeatures
import unnamed.ChrysanthemumLoading
import unnamed.ColorContent
import unnamed.HairstyleState
import unnamed.ToastUtils
import unnamed.solidBorder

/**
 * Renders the tab header and the active tab's body. Label clicks only call the state's switch
 * methods, and the body below follows hairStyleModeState on the next recomposition.
 */
@Composable
fun HairstylePager(
    modifier: Modifier = Modifier,
    hairstyleState: HairstyleState,
    bottomPadding: Dp = 20.dp,
    onRetry: () -> Unit = { },
) {
    // Only the bottom inset comes from bottomPadding; the top inset is fixed at 8.dp, and the
    // background color is read from the data source on every composition.
    Column(
        modifier = modifier.background(hairstyleState.getDataSource().backgroundColor)
            .fillMaxWidth()
            .padding(top = 8.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // True means the Styles tab is active and false the Color tab. The same value sets both
        // label colors and picks the body at the end.
        val leftRightTabState = hairstyleState.hairStyleModeState
        // With zero spacing, the two weight(1f) boxes split the row width exactly in half.
        val tabSpacing = 0.dp
        Row(
            modifier = Modifier.padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier.weight(1f)
                    .padding(end = tabSpacing),
                contentAlignment = Alignment.Center
            ) {
                // wrapContentWidth limits the click target to the label and its 5/10.dp padding
                // rather than the whole half-width box. Clickable sits outside the padding, so the
                // padding is tappable. This label passes the tab flag to getRatioFor and the Color
                // label passes its negation, so the two labels always get opposite flags.
                Text(
                    text = stringResource(R.string.styles),
                    modifier = Modifier
                        .wrapContentWidth()
                        .clickable {
                            hairstyleState.switchToHairStyleTab()
                        }
                        .padding(
                            horizontal = 5.dp,
                            vertical = 10.dp
                        ),
                    color = hairstyleState.getRatioFor(leftRightTabState.value),
                    fontSize = 14.sp
                )
            }

            Box(
                modifier = Modifier.weight(1f)
                    .padding(start = tabSpacing),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.label_color),
                    modifier = Modifier
                        .wrapContentWidth()
                        .clickable {
                            hairstyleState.switchToHairColor()
                        }
                        .padding(
                            horizontal = 5.dp,
                            vertical = 10.dp
                        ),
                    color = hairstyleState.getRatioFor(!leftRightTabState.value),
                    fontSize = 14.sp
                )
            }
        }


        // Only one body is composed at a time. Showing the Color tab disposes StyleContent
        // together with its effects and its network listener.
        if (leftRightTabState.value) {
            StyleContent(hairstyleState, onRetry)
        } else {
            ColorContent(hairstyleState)
        }
    }

}


/**
 * The view model and state are built directly in composition for the preview only, and the lint
 * check for that is suppressed here.
 */
@SuppressLint("ViewModelConstructorInComposable")
@Preview
@Composable
fun HairstylePagerPreview() {
    // The global feature config is set first, so it is in place before the view model below is
    // constructed.
    AppFeatures.setBuildConfig(
        AppBuildConfig(
            true,
            "com.ralbenex.bodybeautify",
            "com.ralbenex.bodybeautify",
            "china",
            1,
            "1.0",
            "china",
            "china",
        )
    )

    val vm = BodyViewModel(PreviewApplication.create())
    val coroutineScope = rememberCoroutineScope()
    val hairstyleState = HairstyleState(vm, coroutineScope)

    HairstylePager(
        hairstyleState = hairstyleState.prepare(),
    )
}

/**
 * The gender column and the expand and clear buttons take fixed widths, and the LazyRow takes the
 * remaining width through weight(1f).
 */
@Composable
fun StyleContent(
    hairstyleState: HairstyleState,
    onRetry: () -> Unit = { }
) {


    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // 男女 按扭
        val isManSelected = hairstyleState.isManState
        // 发型列表
        val pagingItems = hairstyleState.lazyPagingItems
        // Keyed on pagingItems, so a new paging instance gets a fresh derived state. Through
        // derivedStateOf, readers recompose only when emptiness flips, not on every change in item
        // count.
        val isHairEmpty = remember(pagingItems) {
            derivedStateOf { pagingItems.itemCount == 0 }
        }

        // True when no hair is selected. It feeds the clear button's selected flag, so the clear
        // button looks active and ignores taps while nothing is chosen.
        val isHairSelected = remember { derivedStateOf { hairstyleState.selectedHair == null } }


        Column(
            modifier = Modifier.padding(start = 15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            // The woman toggle sets the gender flag to false. Its icon and gradient use the
            // negation of isManState, so exactly one of the two toggles is drawn selected.
            ShadowImage(
                modifier = Modifier.clickable { hairstyleState.setMan(false) },
                iconRes = if (isManSelected.value) {
                    R.drawable.ic_woman_unselected
                } else {
                    R.drawable.ic_woman_selected
                },
                gradientStart = hairstyleState.getMaxMarginFor(false),
                gradientEnd = hairstyleState.getMarginFor(false),
                borderColor = hairstyleState.defaultPadding,
                outerColor = Color.White,
                selected = !isManSelected.value
            )


            // Padding comes before clickable, so the 12.dp gap above the man toggle does not
            // respond to taps.
            ShadowImage(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable {
                        hairstyleState.setMan(true)
                    },
                iconRes = if (isManSelected.value) {
                    R.drawable.ic_man_selected
                } else {
                    R.drawable.ic_man_unselected
                },
                gradientStart = hairstyleState.getMaxMarginFor(true),
                gradientEnd = hairstyleState.getMarginFor(true),
                borderColor = hairstyleState.defaultPadding,
                outerColor = Color.White,
                selected = isManSelected.value
            )

        }

        // 展开全部 按扭
        ExpandButton(
            modifier = Modifier
                .padding(start = 20.dp)
                .height(74.dp)
                .aspectRatio(0.5405405f),
            borderColor = hairstyleState.defaultPadding,
            onClick = {
                hairstyleState.isProcessing = true
            }
        )

        // 清除 按扭
        EmptyButton(
            modifier = Modifier
                .padding(start = 10.dp)
                .height(74.dp)
                .aspectRatio(0.5405405f),
            selected = isHairSelected.value,
            selectedColor = hairstyleState.getRatioFor(true),
            borderColor = hairstyleState.defaultPadding,
            onClick = {
                hairstyleState.selectHair(null)
            }
        )

        // Its height matches the 74.dp buttons, and the scroll state comes from
        // hairstyleState.lazyState rather than being created here.
        LazyRow(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(1f)
                .height(74.dp),
            state = hairstyleState.lazyState.useLazyListState(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {


            // While the list is empty, ten null placeholders are shown, keyed by index. Tapping
            // one only shows the loading toast in HairBeanItem.
            if (isHairEmpty.value) {

                items(count = 10) {
                    HairBeanItem(null, hairstyleState, hairstyleState.selectedHair)
                }

            } else {
                items(
                    count = pagingItems.itemCount,
                    key = pagingItems.itemKey(),
                    contentType = pagingItems.itemContentType()
                ) {
                    // Indexing pagingItems tells paging which item was accessed, which can trigger
                    // the next page load. It may return null for a placeholder, and HairBeanItem
                    // draws that as a blank card.
                    val item = pagingItems[it]
                    HairBeanItem(item, hairstyleState, hairstyleState.selectedHair)
                }
            }


        }


        // The mediator state is null when the paging source has no remote mediator, and then
        // nothing runs. onRetry runs once for each refresh error.
        pagingItems.loadState.mediator?.let { mediator ->
            when (mediator.refresh) {
                is LoadState.Error -> {
                    // 加载失败
                    LaunchedEffect(mediator.refresh) { onRetry() }
                }

                else -> {

                }
            }
        }


        // In previews LocalInspectionMode is true, so no toast or listener is set up there. Once
        // the list gets items the condition turns false, the effect leaves composition and
        // onDispose unregisters the listener.
        if (isHairEmpty.value && !LocalInspectionMode.current) {

            // Keyed on pagingItems, so a new paging instance unregisters the old listener and
            // registers a new one. The offline toast is shown once for each setup, not on every
            // recomposition.
            DisposableEffect(pagingItems) {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.show(
                        AppUtils.getApplication(),
                        com.ralbenex.commont.R.string.not_network, Toast.LENGTH_SHORT
                    )
                }

                // Reloads the list if it is still empty when the network callback fires
                val listener = object : NetworkUtils.OnNetworkStatusChangedListener {
                    override fun onConnected(type: NetworkUtils.NetworkType?) {

                        // The count is checked again when the callback runs because items may have
                        // arrived since registration, so a filled list is not reloaded.
                        if (pagingItems.itemCount == 0) {
                            pagingItems.refresh()
                        }

                    }

                    override fun onDisconnected() {

                    }
                }

                NetworkUtils.registerNetworkStatusChangedListener(listener)


                onDispose {
                    NetworkUtils.unregisterNetworkStatusChangedListener(listener)
                }
            }


        }

    }

}

/**
 * A 32.dp circle whose icon is inset by 8.dp padding, leaving 16.dp for the icon. The
 * gradientStart-to-gradientEnd fill is drawn only when selected; otherwise only the border shows.
 * outerColor defaults to borderColor.
 */
@Composable
fun ShadowImage(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    gradientStart: Color,
    gradientEnd: Color,
    borderColor: Color,
    outerColor: Color = borderColor,
    selected: Boolean,
) {

    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = modifier
            .size(32.dp)
            .solidBorder(
                4.dp,
                0.dp,
                2.dp,
                borderColor,
                outerColor,
                CircleShape
            )
            .then(
                if (selected) Modifier.background(
                    Brush.verticalGradient(
                        listOf(
                            gradientStart,
                            gradientEnd
                        )
                    ), CircleShape
                )
                else Modifier
            )
            .padding(8.dp)
    )


}


/**
 * When selected, it adds a 1.dp ring and tints the icon with selectedColor, otherwise gray. Only
 * the 20.dp icon is clickable, and it is disabled while selected, so a second clear does nothing.
 */
@Composable
fun EmptyButton(
    modifier: Modifier,
    selected: Boolean,
    selectedColor: Color,
    borderColor: Color,
    onClick: () -> Unit
) {

    Box(
        modifier = modifier.solidBorder(
            4.dp,
            0.dp,
            2.dp,
            borderColor,
            Color.White,
            RoundedCornerShape(8.dp)
        )
            .then(
                if (selected) Modifier.border(1.dp, selectedColor, RoundedCornerShape(8.dp))
                else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {

        Image(
            painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_filter_empty_selected),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .clickable(enabled = !selected) { onClick() },
            colorFilter = ColorFilter.tint(if (selected) selectedColor else Color.Gray)
        )

    }

}

/**
 * Unlike EmptyButton, the whole bordered box is clickable. In StyleContent its click sets
 * hairstyleState.isProcessing to true.
 */
@Composable
fun ExpandButton(
    modifier: Modifier,
    borderColor: Color,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier.solidBorder(
            4.dp,
            0.dp,
            2.dp,
            borderColor,
            Color.White,
            RoundedCornerShape(8.dp)
        ).clickable {
            onClick()
        },
        contentAlignment = Alignment.Center
    ) {


        Image(
            painter = painterResource(id = R.drawable.ic_hair_expand),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )

    }


}
/**
 * A null bean draws a blank, non-selectable card. Selection compares ids, so a different instance
 * with the same id still counts as selected.
 */
@Composable
fun LazyItemScope.HairBeanItem(bean: HairBean?, hairstyleState: HairstyleState, beanFor: HairBean?){

    // derivedStateOf over plain parameters recomputes only when the remember keys change. For
    // example, bean id 7 and beanFor id 7 give true, and a null beanFor gives false.
    val itemIsSelected = remember(bean, beanFor) {
        derivedStateOf { bean != null && beanFor != null && bean.id == beanFor.id }
    }

    // Called on every composition of every card, including the null placeholders.
    hairstyleState.applyInitialHair(bean)

    // An aspect ratio of 0.7567568 against the row's 74.dp height gives cards about 56.dp wide.
    // The border's outer color turns to placeholderColor when the card is selected.
    Box(
        modifier = Modifier.fillMaxHeight()
            .aspectRatio(0.7567568f)
            .solidBorder(
                4.dp,
                0.dp,
                2.dp,
                hairstyleState.defaultPadding,
                if (itemIsSelected.value) hairstyleState.placeholderColor else Color.White,
                RoundedCornerShape(8.dp)
            )
            .clickable {

                if (bean == null) {

                    // Placeholder taps only show the loading toast; selectHair is not called.
                    ToastUtils.show(com.ralbenex.tutorial.R.string.label_loading)

                    return@clickable
                }

                // Tapping the card that is already selected returns early, so selectHair is not
                // called again with the same id.
                if (itemIsSelected.value) return@clickable

                hairstyleState.selectHair(bean)
            },
        contentAlignment = Alignment.TopEnd
    ) {

        // With a null bean the model is null and no image is drawn inside the border.
        AsyncImage(
            model = bean?.small,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )

        if (bean != null) {

            // Collecting the bean's cacheState flow makes a change in cache state recompose only
            // this card.
            val cacheState = bean.cacheState.collectAsState()
            // The check mark stays hidden while cacheState is 2, even if the card is selected.
            // Only cacheState is read reactively; bean and beanFor changes arrive through the
            // remember keys.
            val selectedState = remember(bean, beanFor) {
                derivedStateOf {
                    (cacheState.value != 2) && beanFor != null && bean.id == beanFor.id
                }
            }

            if (selectedState.value) {

                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {

                    Image(
                        painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_filter_check),
                        contentDescription = null,
                        modifier = Modifier
                            .width(40.dp)
                            .height(12.dp)
                    )
                }

            }

            // Any nonzero pay value shows the top-end tag, for example 1 or -1, while 0 hides it.
            if (bean.pay != 0) {
                Image(
                    painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_vip_tag),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 3.dp, end = 3.dp)
                        .size(14.dp)
                        .shadow(1.dp, shape = CircleShape)
                )
            }


            // A value of 2 shows a centered spinner half the card's width, 1 shows no badge, and
            // any other value, such as 0, shows the small download icon in the bottom-start
            // corner.
            when (cacheState.value) {
                2 -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {

                        ChrysanthemumLoading(modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .aspectRatio(1f)
                        )

                    }

                }

                1 -> {

                }

                else -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.BottomStart
                    ) {

                        // The 12.dp icon sits on a circular black gradient that runs from 5% to
                        // 35% alpha, inset 3.dp from the card's bottom-start corner.
                        Image(
                            painter = painterResource(id = com.ralbenex.commont.R.drawable.ic_bb_download),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(start = 3.dp, bottom = 3.dp)
                                .size(12.dp)
                                .background(
                                    brush = Brush.linearGradient(
                                        listOf(
                                            Color(0f, 0f, 0f, 0.05f),
                                            Color(0f, 0f, 0f, 0.35f)
                                        )
                                    ), shape = CircleShape
                                )
                        )

                    }

                }
            }
        }

    }

}
