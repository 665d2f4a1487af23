/*
 * Builds the search page: a search field at the top and, below it, either a default browse view or
 * the results for the current query, chosen by whether the view model's searchResult is null.
 * Input events go from SearchInput to SearchViewModel (submit, clear, and cancel through the back
 * dispatcher), and the model's state decides what the lower area shows. While the screen is
 * composed, the model holds the current focus manager and runs its interaction observer. Default
 * shows the search history above a tab row that switches between function and material content.
 */
package com.telsatec.search

import android.content.res.Configuration
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.composeex.PreviewApplication
import unnamed.HistoricalRecords
import unnamed.SearchInput
import unnamed.SearchResultLayout
import unnamed.SegmentedTextButtonRow
import unnamed.functionItems2
import unnamed.materialLayout

@Composable
fun SearchScreen(modifier: Modifier = Modifier, model: SearchViewModel = viewModel(), activity: BaseActivity<*>? = null) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current

    // Keyed on model: the model gets the focus manager only while this screen is composed, and
    // onDispose clears it. If the model instance changes, the old one is cleared before the new
    // one receives the manager.
    DisposableEffect(model) {
        model.focusManager = focusManager
        onDispose {
            model.focusManager = null
        }
    }

    // Keyed on model, so recomposition does not restart the call. The coroutine is cancelled when
    // the screen leaves composition or when a different model is passed.
    LaunchedEffect(model) {
        model.observeInteractions()
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = Color(0xFFFAFAFB)
    ) { innerPadding ->

        BoxWithConstraints(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Width left after the Scaffold padding. Default receives it as Dp, and
            // SearchResultLayout receives its raw dp number as a float.
            val maxWidth = this.maxWidth

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                SearchInput(
                    modifier = Modifier,
                    state = model.textFiledState,
                    source = model.interactionSource,
                    requester = model.focusRequester,
                    canFocus = model.focused,
                    onSubmit = {
                        // search() also drops the field's focus.
                        model.searchCurrentText()
                        keyboardController?.hide()
                    },
                    onCancel = {
                        backDispatcher?.onBackPressedDispatcher?.onBackPressed()
                    },
                    onClear = { model.search("") },
                )

                // Reading searchResult.value here means a change to that state recomposes and
                // animates between the branches. A null value shows Default; any other value is
                // passed as the result data.
                AnimatedContent(
                    targetState = model.searchResult.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) { resultState ->
                    if (null == resultState) {
                        Default(
                            model = model,
                            activity = activity,
                            maxWidth = maxWidth,
                        )
                    } else {
                        SearchResultLayout(
                            activity = activity,
                            model = model,
                            width = maxWidth.value,
                            data = resultState,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun Default(model: SearchViewModel, activity: BaseActivity<*>?, maxWidth: Dp) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Selection compares item.type, not the position index, with currentPageIndex, and a click
        // stores item.type. So currentPageIndex holds a type value, and the check below treats
        // type 0 as the function page.
        SegmentedTextButtonRow(
            modifier = Modifier
                .fillMaxWidth(),
            list = model.tabRowItems,
            isSelected = { index, item ->
                item.type == model.currentPageIndex
            },
            horizontalArrangement = Arrangement.SpaceEvenly,
            onClick = { index, item ->
                model.currentPageIndex = item.type
            }
        )

        // The model itself is the NestedScrollConnection, so it receives this list's scroll
        // deltas.
        LazyColumn(
            modifier = Modifier.weight(1f).nestedScroll(model),
            contentPadding = PaddingValues(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 40.dp),
        ) {
            // A fixed key and contentType keep the history row's identity stable while the items
            // below it change with the selected tab.
            item(key = "historical", contentType = "historical") {
                HistoricalRecords(
                    modifier = Modifier,
                    state = model.searchHistoryState,
                    onItemClick = { textItem ->
                        model.handleSuggestion(activity, textItem)
                    },
                )
            }
            // Every value other than 0 shows the material layout.
            if (model.currentPageIndex == 0) {
                functionItems2(
                    model.functionState,
                    activity,
                    maxWidth.value
                )
            } else {
                materialLayout(
                    model.materialState,
                    activity
                )
            }
        }
    }
}

@Preview(
    showBackground = true,
    showSystemUi = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO or Configuration.UI_MODE_TYPE_NORMAL,
    locale = "zh"
)
@Composable
fun SearchScreenPreview() {
    val application = PreviewApplication.create()
    // remember keeps a single view model across preview recompositions. It is built directly from
    // a preview application and an empty SavedStateHandle, and the activity stays null.
    val model = remember { SearchViewModel(application, SavedStateHandle()) }
    SearchScreen(
        model = model,
    )
}
