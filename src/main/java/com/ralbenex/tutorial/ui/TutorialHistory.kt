/*
 * Shows a "recent searches" header with a delete icon and, below it, a wrapping row of chip
 * buttons, one for each entry in viewModel.searchHistory. The delete icon wipes the persisted
 * history through SearchHistoryStore and then copies the store's result back into the view-model
 * state, which drives the chip row. Tapping a chip puts that entry into the search query, marks
 * search as active, asks the paged tutorial list to reload, and hides the keyboard a moment later.
 */
package com.ralbenex.tutorial.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.paging.compose.LazyPagingItems

import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.tutorial.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.SearchHistoryStore
import unnamed.TutorialState

//历史记录
@Composable
fun TutorialHistory(
    viewModel: TutorialState,
    hideKeyboard: () -> Unit,
    tutorials: LazyPagingItems<TutorialAllBean>,
) {
    // Chip taps launch their work in this scope, which is tied to the composition, so a pending
    // delay and keyboard hide are cancelled if this UI leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp, top = 16.dp)
    ) {
        // The three references let the header text, the delete icon and the chip row be placed
        // relative to each other.
        val (refText, refIcon, refFlow) = createRefs()
        // 限制在父布局的左侧和上侧
        Text(
            text = stringResource(R.string.label_search_recent),
            color = colorResource(R.color.tutorial_black),
            fontSize = 14.sp,
            modifier = Modifier.constrainAs(refText) {
                start.linkTo(parent.start)
                top.linkTo(parent.top)
            },
        )
        // 限制在父布局的右侧
        Image(
            modifier = Modifier
                .constrainAs(refIcon) {
                    end.linkTo(parent.end)
                    // Linking both top and bottom to the header text centres the 20 dp icon
                    // vertically on the header line.
                    top.linkTo(refText.top)
                    bottom.linkTo(refText.bottom)
                }
                .width(20.dp)
                .height(20.dp)
                .clickable {
                    // The state is refilled by reading the store back, not by assigning an empty
                    // list directly, so the UI shows whatever the store now holds.
                    SearchHistoryStore.saveHistory(emptyList())
                    viewModel.searchHistory.value = SearchHistoryStore.getHistory()
                },
            painter = painterResource(id = R.drawable.ic_tutorial_delete),
            contentDescription = null,
        )

        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(refFlow) {
                    // The row is anchored only by its top, 12 dp under the header; its width comes
                    // from fillMaxWidth.
                    top.linkTo(refText.bottom, 12.dp)
                },
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val searchHistory = viewModel.searchHistory.value
            // An empty history draws no chips, leaving just the header and the delete icon.
            if (searchHistory.isNotEmpty()) {
                searchHistory.forEach {
                    Box {
                        Button(
                            modifier = Modifier,
                            onClick = {
                                coroutineScope.launch {
                                    // The query and the active flag are set before refresh() so
                                    // the reload starts with the new query already in place.
                                    viewModel.searchQuery.value = it
                                    viewModel.isSearchActive.value = true
                                    tutorials.refresh()
                                    // refresh() only requests a reload and returns at once, so the
                                    // keyboard is hidden 150 ms after that request, not after the
                                    // results arrive.
                                    delay(150)
                                    hideKeyboard()
                                }
                            },
                            shape = RoundedCornerShape(percent = 59),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colorResource(R.color.tutorial_search_background),
                                contentColor = colorResource(R.color.tutorial_history_color),
                            ),
                            elevation = ButtonDefaults.buttonElevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp,
                                focusedElevation = 0.dp
                            )
                        ) {
                            // The label is the stored entry itself, the same string that becomes
                            // the query when the chip is tapped.
                            Text(text = it, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
