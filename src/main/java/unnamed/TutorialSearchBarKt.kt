/*
 * Renders the search row: a rounded field filling the width, then a cancel label that slides in
 * while a search is active. A touch on the field sets state.filterEnabled, which the field's focus
 * rule requires, and gaining focus sets showDialog and isSearchActive. Typing goes through
 * updateQuery, the search key refreshes the paged items before calling onSearch, and cancel runs
 * clearSearch to reset the shared state.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.slideIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.paging.compose.LazyPagingItems
import com.ralbenex.database.bean.TutorialAllBean
import com.ralbenex.tutorial.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller owns state, focusManager and lazyPagingItems; this function only flips flags and the
 * query on state and triggers refreshes.
 */
@Composable
fun SearchBar(
    state: TutorialState,
    focusManager: FocusManager,
    onSearch: () -> Unit,
    lazyPagingItems: LazyPagingItems<TutorialAllBean>,
) {
    // 输入框使用的交互源
    val interactionSource = remember { MutableInteractionSource() }

    // Kept across recompositions so the clear action can move focus back to this same field.
    val focusRequester = remember { FocusRequester() }

    // Tied to this composable, so a pending search launch is cancelled if the bar leaves
    // composition.
    val scope = rememberCoroutineScope()

    // 主容器布局
    Row(
        modifier = Modifier
            .zIndex(1f)
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp)
            .background(colorResource(id = R.color.tutorial_background)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 搜索输入框
        ClearTextField(
            modifier = Modifier
                .background(
                    color = colorResource(id = R.color.tutorial_search_background),
                    shape = RoundedCornerShape(8)
                )
                .pointerInput(state) {
                    awaitEachGesture {
                        // The Initial pass sees each gesture's first event before the field does,
                        // and since nothing is consumed the tap still reaches the field.
                        awaitPointerEvent(PointerEventPass.Initial)
                        // This is what lets the canFocus rule below accept focus; it stays on
                        // until clearSearch turns it off.
                        state.filterEnabled.value = true
                    }
                }
                .focusProperties {
                    // While filterEnabled is false the field cannot be focused by any route, so
                    // after a cancel it stays unfocused until touched again.
                    this.canFocus = state.filterEnabled.value
                }
                .onFocusChanged {
                    // The dialog flag follows focus both ways, but isSearchActive is only turned
                    // on here; losing focus alone leaves the cancel label shown.
                    state.showDialog.value = it.isFocused
                    if (it.isFocused) {
                        state.isSearchActive.value = true
                    }
                }
                .weight(1f)
                .focusRequester(focusRequester),
            value = state.searchQuery.value,
            onValueChange = { input ->
                updateQuery(state, input)
            },
            onClear = {
                state.searchQuery.value = ""
                state.showDialog.value = true
                focusRequester.requestFocus()
            },
            leadingIcon = SearchFieldIcons.leadingIcon,
            trailingIcon = SearchFieldIcons.trailingIcon,
            textStyle = TextStyle.Default.copy(
                color = colorResource(id = R.color.tutorial_black),
                fontSize = 14.sp,
                background = colorResource(id = R.color.tutorial_transparent),
            ),
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(onSearch = {
                scope.launch {
                    // refresh() only asks for a reload and returns at once, so the fixed 150 ms
                    // pause gives it a head start before onSearch; it does not wait for loading to
                    // finish.
                    lazyPagingItems.refresh()
                    delay(150)
                    onSearch()
                }
            }),
            // 关键配置：隐藏Material3默认的下划线指示器，并设置为完全透明颜色
            colors = TextFieldDefaults.colors(
                focusedIndicatorColor = colorResource(id = R.color.tutorial_transparent),
                unfocusedIndicatorColor = colorResource(id = R.color.tutorial_transparent)
            ),
            interactionSource = interactionSource
        )

        Spacer(modifier = Modifier.width(10.dp))

        // 取消按钮，仅在搜索激活时显示
        AnimatedVisibility(
            visible = state.isSearchActive.value,
            enter = slideIn { fullSize -> IntOffset(fullSize.width, 0) } + expandHorizontally()
        ) {
            Text(
                modifier = Modifier.clickable {
                    // Runs the full reset; isSearchActive becoming false hides this label again.
                    clearSearch(state, focusManager, lazyPagingItems)
                },
                text = stringResource(id = R.string.label_cancel),
                color = colorResource(id = R.color.tutorial_blue),
                fontSize = 14.sp
            )
        }
    }
}

/**
 * Order matters: clearing focus lets onFocusChanged turn showDialog off, then filterEnabled is
 * turned off so the field cannot regain focus until touched; the refresh comes last, once the
 * query is empty.
 */
private fun clearSearch(
    state: TutorialState,
    focusManager: FocusManager,
    lazyPagingItems: LazyPagingItems<TutorialAllBean>
) {
    state.isSearchActive.value = false
    state.searchQuery.value = ""
    focusManager.clearFocus()
    state.filterEnabled.value = false
    lazyPagingItems.refresh()
}

/**
 * Input over 200 characters is dropped whole, not cut: pasting 250 characters keeps the previous
 * query, while exactly 200 is accepted.
 */
private fun updateQuery(state: TutorialState, input: String) {
    // 这里可以设置一个合理的最大长度，例如200个字符
    if (input.length <= 200) {
        state.searchQuery.value = input
    }
}
