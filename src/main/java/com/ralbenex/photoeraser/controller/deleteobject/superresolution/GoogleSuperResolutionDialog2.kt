/*
 * Renders the body of the super-resolution purchase dialog: a white card with explanatory text, an
 * image, a row of commodities, an auto-renewal tip and a pill-shaped action button, with a close
 * icon below the card. GoogleSuperResolutionContent first shows the action mode from
 * state.getActionMode(), then loads the commodity list in the background; when the load returns a
 * PayListActionMode, that mode replaces the first one and the loading flag clears. CommodityList
 * and CommodityItem read that same mode object, and tapping an item writes selectedCommodity back
 * onto it. Load failures and close taps both go to onError, and the button passes the current mode
 * to onActionClick.
 */
package com.ralbenex.photoeraser.controller.deleteobject.superresolution

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.ralbenex.commont.unlockVip.Commodity
import com.ralbenex.photoeraser.R
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import unnamed.AutoSizeText
import unnamed.SizeConstraint

/**
 * Draws one selectable commodity tile with its title and price text. Selected tiles use the blue
 * colour for text and get a 2dp border; unselected tiles have no border.
 */
@Composable
private fun CommodityItem(
    modifier: Modifier = Modifier,
    item: Commodity,
    selected: Boolean,
    actionMode: SuperResolutionState.PayListActionMode,
) {
    val borderColor = if (selected) Color(0xFF3D73FF) else Color(0xCC0F172A)
    // The click writes straight onto the shared mode instead of calling back, so every composable
    // that reads selectedCommodity from the same mode sees the new choice.
    Surface(
        modifier = modifier.clickable { actionMode.selectedCommodity = item }, shape = RoundedCornerShape(8.dp), color = Color(0xFFF5FAFF),
        contentColor = borderColor, border = if (selected) BorderStroke(2.dp, borderColor) else null,
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = item.describe.title,
                color = borderColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )

            Text(
                text = item.describe.priceDescribe,
                color = borderColor,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Each commodity gets weight 1f, so the row's width, less the 14dp gaps, is split evenly; with
 * three items each tile gets a third. Once the list is non-empty, selectedCommodity must be
 * non-null, because the !! on it throws otherwise. Items are matched to the selection by id, not
 * by identity.
 */
@Composable
private fun CommodityList(modifier: Modifier, mode: SuperResolutionState.PayListActionMode?) {
    val commodityList = mode?.commodities
    Row(modifier.height(74.dp), horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
        if (commodityList != null && commodityList.isNotEmpty()) {
            for (item in commodityList) {
                CommodityItem(modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(), item = item, selected = mode!!.selectedCommodity!!.id == item.id, actionMode = mode)
            }
        } else {
            // While mode is null or has no commodities, three shimmering gray blocks of the same
            // weight fill the fixed 74dp row, so the card keeps its size while loading.
            repeat(3) {
                Spacer(modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .placeholder(visible = true, color = Color.Gray, shape = RoundedCornerShape(8.dp), highlight = PlaceholderHighlight.shimmer(highlightColor = Color.White)))
            }
        }
    }
}

/**
 * Builds the dialog body and owns its loading state. A tap on the action button reports the
 * current action mode, and a tap on close reports onError(null) as a plain dismissal rather than a
 * failure.
 */
@Composable
internal fun GoogleSuperResolutionContent(
    state: SuperResolutionState, onError: (Throwable?) -> Unit, onActionClick: (SuperResolutionState.ActionMode) -> Unit,
) {
    // Starts true and only turns false after a successful load that returns a PayListActionMode.
    // Both the action button and the close icon ignore taps while it is true.
    var loading by remember { mutableStateOf(true) }
    // produceState has no keys, so the load runs once for as long as this composable stays in the
    // composition. The value from getActionMode() is shown until that load replaces it.
    val actionMode by produceState<SuperResolutionState.ActionMode>(state.getActionMode()) {
        state.loadCommodityList().onSuccess {
            if (it is SuperResolutionState.PayListActionMode) {
                value = it
                loading = false
            } else {
                // A successful load that returns any other mode type is reported as an error, and
                // loading stays true.
                onError(IllegalStateException("action mode is not PayListActionMode"))
            }
        }.onFailure {
            onError(it)
        }
    }

    // Recomputes only when actionMode changes. It is null until the PayListActionMode arrives,
    // which is what makes CommodityList show its placeholders.
    val actionState = remember { derivedStateOf { actionMode as? SuperResolutionState.PayListActionMode } }
    // Non-null only when the current selection has skuType 2. This decides whether the
    // auto-renewal tip below gets its text, and it updates when a tap changes the selection.
    val subscriptionCommodity = remember { derivedStateOf { actionState.value?.selectedCommodity?.takeIf { it.skuType == 2 } } }

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        // weight(1f, fill = false) lets the card shrink below its content height when the screen
        // is short, so the close icon stays visible, but never stretches the card to fill spare
        // space.
        Column(modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, shape = RoundedCornerShape(12.dp))
            .padding(12.dp)
            .weight(1f, fill = false), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                Row(modifier = Modifier
                    .padding(start = 15.dp, end = 15.dp, top = 4.dp)
                    .align(Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    AutoSizeText(
                        text = stringResource(id = R.string.pe_effect_super_resolution_content1), color = Color(0xCC0F172A), fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        sizeConstraint = SizeConstraint.All(),
                    )

                    Image(painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_start_tip), contentDescription = null, modifier = Modifier.size(20.dp))
                }

                AutoSizeText(
                    text = stringResource(id = R.string.pe_effect_super_resolution_content2), modifier = Modifier
                    .padding(start = 15.dp, end = 15.dp)
                    .align(Alignment.CenterHorizontally), color = Color(0xCC0F172A), fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    sizeConstraint = SizeConstraint.All(),
                )

                // Inside the card this image is the only weighted child, so it gives up height
                // first when space runs short. The text and buttons around it keep their size.
                AsyncImage(
                    model = R.drawable.ic_super_resolution, contentDescription = null, modifier = Modifier
                    .weight(1f, fill = false)
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .contentScaleAlign(Alignment.Center, ContentScale.Fit),
                    contentScale = ContentScale.FillWidth,
                )

                Text(
                    text = stringResource(id = R.string.join_membership), modifier = Modifier
                    .padding(start = 40.dp, top = 16.dp, end = 40.dp)
                    .align(Alignment.CenterHorizontally), color = Color(0xCC0F172A), fontSize = 15.sp,
                    textAlign = TextAlign.Center,
                )

                AutoSizeText(
                    text = stringResource(id = R.string.pe_effect_super_resolution_content3), modifier = Modifier
                    .padding(start = 15.dp, top = 8.dp, end = 15.dp)
                    .align(Alignment.CenterHorizontally), color = Color(0xCC0F172A), fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    sizeConstraint = SizeConstraint.All(),
                )

                CommodityList(modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp), mode = actionState.value)

                // 根据条件动态设置文本内容
                val tipText = if (subscriptionCommodity.value != null) {
                    stringResource(id = R.string.pe_effect_auto_renewal_subscription_tip)
                } else {
                    ""
                }

                // 始终显示文本，无论是否有内容
                Text(
                    text = tipText,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 10.dp)
                        .heightIn(min = 16.dp) // 设置最小高度，防止折叠到0
                        .wrapContentHeight(), // 根据内容调整高度
                    color = Color(0x800F172A),
                    fontSize = 11.sp,
                )

                // Clicks are dropped while loading. After that, the button forwards whatever
                // actionMode holds at that moment, including the commodity the user last tapped.
                Box(modifier = Modifier
                    .padding(start = 2.dp, top = 10.dp, end = 2.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .background(Color(0xFF375AF8), shape = RoundedCornerShape(50))
                    .clickable {
                        if (!loading) {
                            onActionClick(actionMode)
                        }
                    },
                    contentAlignment = Alignment.Center,
                ) {
                    // While loading, the spinner takes the place of the label inside the pill.
                    if (loading) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .padding(top = 48.dp)
                                .size(84.dp)
                                .align(Alignment.Center),
                            color = Color(0xFF3D73FF),
                            strokeWidth = 8.dp,
                            strokeCap = StrokeCap.Round,
                        )
                    } else {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                            Text(
                                text = actionMode.actionName(),
                                modifier = Modifier,
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                            )

                            // The description is built with the current Context. The second line
                            // is drawn only when the text is not blank, so the label stays centred
                            // when there is nothing to describe.
                            val text = actionMode.describe(LocalContext.current)
                            if (text.isNotBlank()) {
                                Text(
                                    text = text,
                                    color = Color.White,
                                    fontSize = 11.sp,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.padding(top = 2.dp),
                                )
                            }
                        }
                    }
                }
        }

        // onError is called with null here, which tells the caller the dialog was closed rather
        // than failed. Like the action button, it works only once loading is false.
        Image(
            painter = painterResource(id = com.ralbenex.commont.R.drawable.icon_sign_in_close),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 46.dp)
                .size(32.dp)
                .clickable {
                    if (!loading) {
                        onError(null)
                    }
                },
        )
    }
}

/**
 * Previews the content with the zh-rCN locale, so the Chinese string resources are used.
 */
@Composable
@Preview(locale = "zh-rCN")
private fun GoogleSuperResolutionDialogPreview() {
    GoogleSuperResolutionContent(
        state = SuperResolutionState(false),
        onError = { /*ignore*/ },
        onActionClick = { },
    )
}

// Wraps the modifier with a ContentScaleAlignElement for the given alignment and content scale.
private fun Modifier.contentScaleAlign(alignment: Alignment, contentScale: ContentScale): Modifier {
    // Appended with then, so it runs after every modifier before it in the chain. In the image
    // above, that means after weight, padding and fillMaxWidth have already set the constraints it
    // receives.
    return this.then(WrapContentHeightScaleElement(alignment, contentScale))
}
