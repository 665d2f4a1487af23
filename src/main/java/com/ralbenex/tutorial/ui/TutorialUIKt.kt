/*
 * Builds the tutorial list screen in Jetpack Compose: a header with a title, a refresh button and
 * a feedback button, a search bar, and below them either a pull-to-refresh grid of tutorial cards
 * or the search history. TutorialMain reads the paging items and flags from TutorialState. A local
 * hint flag, together with the dialog flag, decides whether the list is shown. Pull-to-refresh
 * goes through refreshTutorials, which checks the network before it turns on the spinner and
 * reloads; a timed effect turns the spinner off once paging reports the reload is done.
 */
package com.ralbenex.tutorial.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import coil3.compose.AsyncImage
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.database.paging.TutorialRemoteMediator
import com.ralbenex.tutorial.R
import com.ralbenex.tutorial.refresh.SwipeRefresh
import kotlinx.coroutines.delay
import unnamed.BlankStrings
import unnamed.SearchBar
import unnamed.SearchHistoryStore
import unnamed.ToastUtils
import unnamed.TutorialState
import unnamed.solidBorder

/**
 * isFlagSet and setFlagValue below delegate to this read and the write after it; none of the flag
 * helpers add logic beyond reading or writing the Boolean.
 */
fun isStateTrue(state: MutableState<Boolean>): Boolean = state.value

fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readStateFlag(state: State<Boolean>): Boolean = state.value

fun isFlagSet(state: MutableState<Boolean>): Boolean = isStateTrue(state)

fun setFlagValue(state: MutableState<Boolean>, value: Boolean) = setStateFlag(state, value)

/**
 * True only when the local hint flag is off and no dialog is showing; TutorialMain shows the
 * tutorial list only while this holds.
 */
internal fun canShowHint(tutorialState: TutorialState, hint: MutableState<Boolean>): Boolean {
    return !isStateTrue(hint) && !tutorialState.showDialog.value
}

/**
 * Draws one row of the grid: a cropped 140x112dp cover on the left, with the name and description
 * on the right. A null item, such as a paging slot not yet loaded, still takes up a row, but it
 * has no text and a tap on it does nothing.
 */
@Composable
internal fun LazyGridItemScope.TutorialItemCard(
    onSign: (String) -> Unit,
    items: LazyPagingItems<TutorialAllBean>,
    index: Int,
    item: TutorialAllBean?
) {
    // The first row gets no top padding, so the list starts without a gap; every later row gets
    // 15dp above it.
    Row(
        modifier = Modifier
            .padding(
                start = 18.dp,
                end = 13.dp,
                top = if (index == 0) 0.dp else 15.dp
            )
            .clickable {
                item?.let { onSign(it.sign) }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        AsyncImage(
            model = item?.cover_url,
            contentDescription = null,
            modifier = Modifier
                .width(140.dp)
                .height(112.dp),
            contentScale = ContentScale.Crop,
        )
        // Padding on an empty Spacer becomes its size, so this leaves a 28dp gap (14dp on each
        // side) between the cover and the text.
        Spacer(modifier = Modifier.padding(horizontal = 14.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            item?.let {
                Text(
                    text = BlankStrings.orEmptyIfBlank(it.name),
                    style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                    color = colorResource(id = R.color.tutorial_black)
                )
                Text(
                    text = BlankStrings.orEmptyIfBlank(it.desc),
                    modifier = Modifier.padding(top = 17.dp),
                    style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Bold),
                    color = colorResource(id = R.color.tutorial_black)
                )
            }

        }
    }

    // itemCount counts paging slots, so with 20 items the spacer follows index 19; an empty list
    // never reaches this check.
    if (index == items.itemCount - 1) {
        // 末尾增加一个空白 item 当做底部分割
        Spacer(modifier = Modifier.padding(bottom = 30.dp))
    }
}

/**
 * Without a network, this clears the loading flag so no spinner stays up, shows a toast and
 * returns false. Otherwise it turns the spinner on, clears TutorialRemoteMediator.hasUpdated and
 * asks paging to reload, then returns true. The spinner is switched off later by the timed effect
 * in TutorialMain.
 */
private fun refreshTutorials(
    tutorialState: TutorialState,
    items: LazyPagingItems<TutorialAllBean>
): Boolean {
    if (!NetworkUtils.isConnected()) {
        tutorialState.showLoading.value = false
        ToastUtils.showNoNetwork()
        return false
    }
    tutorialState.showLoading.value = true
    // Cleared before refresh() is called, so the flag is already false when the reload begins.
    TutorialRemoteMediator.hasUpdated = false
    items.refresh()
    return true
}


@Composable
fun TutorialMain(
    tutorialState: TutorialState,
    onSign: (String) -> Unit,
    canRefresh: () -> Boolean,
    focusManager: FocusManager,
    onRefresh: () -> Unit,
    onHistoryAction: () -> Unit,
    onHintDismiss: () -> Unit
) {

    val items = tutorialState.getLazyPagingItems()

    // Hides the list while true; it is set by the feedback button and cleared one second later by
    // the effect below. remember keeps it across recompositions only.
    val hint = remember {
        mutableStateOf(false)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.tutorial_background)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // zIndex 1 here against -1 on the list makes the header draw over list content that
        // scrolls under it, and the background hides that content.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 44.dp)
                .zIndex(1f)
                .background(color = colorResource(id = R.color.tutorial_background))
        ) {
            val (titleV, backV, feedbackV) = createRefs()
            Text(
                text = stringResource(id = R.string.label_tutorial),
                color = colorResource(id = R.color.tutorial_black),
                style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold),
                modifier = Modifier
                    .constrainAs(titleV) {
                        // The title is centered vertically on the refresh button and horizontally
                        // across the whole header.
                        top.linkTo(backV.top)
                        bottom.linkTo(backV.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
            )
            // A 30dp circle with a soft shadow. A tap gives no ripple and reloads the paging items
            // only when canRefresh() returns true. Unlike refreshTutorials, it neither checks the
            // network nor touches the loading flag.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .solidBorder(
                        blurRadius = 6.dp,
                        offsetX = 0.dp,
                        offsetY = 6.dp,
                        shadowColor = Color(0x0f000000),
                        borderColor = Color.White,
                        shape = CircleShape
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        if (canRefresh()) {
                            items.refresh()
                        }
                    }
                    .constrainAs(backV) {
                        start.linkTo(parent.start, 15.dp)
                        top.linkTo(parent.top, 7.dp)
                        bottom.linkTo(parent.bottom, 17.dp)
                    },
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_tutorial_back),
                    contentDescription = stringResource(com.ralbenex.commont.R.string.describe_back),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(5.dp)
                )
            }

            // The 5dp end padding lies outside the 40dp tap area, and the inner 10dp padding
            // shrinks the icon to 20dp, so the touch target is larger than the drawing.
            Image(
                painter = painterResource(id = R.drawable.ic_tutorial_feedback),
                contentDescription = stringResource(com.ralbenex.commont.R.string.feedback_title),
                modifier = Modifier
                    .constrainAs(feedbackV) {
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(parent.end)
                    }
                    .padding(end = 5.dp)
                    .size(40.dp)
                    .clickable {
                        // Taps that come too close together are dropped before any state changes.
                        if (BaseActivity.isFastClick()) {
                            return@clickable
                        }
                        // Copies the dialog flag into hint. If a dialog is up, hint becomes true,
                        // so the list stays hidden for a second after the dialog flag clears. With
                        // no dialog, hint stays false and the list is unaffected. The flag is read
                        // here, before the dismiss callback runs.
                        setFlagValue(hint, tutorialState.showDialog.value)
                        onHintDismiss()
                        items.refresh()
                        onRefresh()
                    }
                    .padding(10.dp)
            )
        }

        SearchBar(tutorialState, focusManager, onRefresh, items)

        val loadState = items.loadState

        // Once a refresh has put up the spinner and paging reports it is no longer loading, this
        // waits 500ms, stores the update time and hides the spinner. Hiding the spinner takes this
        // branch out of composition, which cancels the effect, so the next refresh starts it
        // afresh even though its key is the same. If paging starts loading again within the 500ms,
        // the effect is cancelled and the spinner stays up.
        if (tutorialState.showLoading.value && loadState.refresh is LoadState.NotLoading) {
            LaunchedEffect(tutorialState) {
                delay(500)
                SearchHistoryStore.setLastUpdateTime(System.currentTimeMillis())
                tutorialState.showLoading.value = false
            }
        }

        // derivedStateOf re-runs canShowHint when the hint or dialog state it reads changes, and
        // the branch below recomposes only when the result changes.
        val showHint = remember {
            derivedStateOf {
                canShowHint(tutorialState, hint)
            }
        }

        // Keyed on the flag's value: when hint turns true, this waits 1000ms and turns it off.
        // That change restarts the effect with false, which does nothing.
        LaunchedEffect(key1 = isStateTrue(hint), block = {
            if (isFlagSet(hint)) {
                delay(1000)
                setFlagValue(hint, false)
            }
        })

        // The list shows whenever neither hint nor a dialog blocks it. Otherwise any search
        // history takes its place, and with neither, the area below the search bar stays empty.
        if (readStateFlag(showHint)) {
            SwipeRefresh(
                modifier = Modifier
                    .fillMaxWidth()
                    .zIndex(-1f)
                    .padding(top = 8.dp),
                showEmpty = tutorialState.isSearchActive.value,
                isRefreshing = tutorialState.showLoading.value,
                onRefresh = { refreshTutorials(tutorialState, items) },
                contentPadding = PaddingValues(bottom = 40.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                items = items,
                content = { index, item ->
                    TutorialItemCard(onSign, items, index, item)
                },
            )
        } else if (tutorialState.searchHistory.value.isNotEmpty()) {
            TutorialHistory(tutorialState, onHistoryAction, items)
        }
    }
}
