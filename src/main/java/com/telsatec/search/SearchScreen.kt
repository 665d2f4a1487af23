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
import unnamed.SearchHistoryLaunch
import unnamed.SearchInput
import unnamed.SearchResultLayout
import unnamed.SegmentedTextButtonRow
import unnamed.buildFunctionItems
import unnamed.buildMaterialLayout

@Composable
fun SearchScreen(modifier: Modifier = Modifier, model: SearchViewModel = viewModel(), activity: BaseActivity<*>? = null) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current

    // Hands the model the current focus manager and clears it on dispose, so the model holds no
    // reference once this screen leaves composition. Runs again if a different model is passed.
    DisposableEffect(model) {
        model.setFocusManager(focusManager)
        onDispose {
            model.setFocusManager(null)
        }
    }

    // Runs in the effect's coroutine, which is cancelled when the screen leaves composition or the
    // model changes.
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
            // Read here so both branches get the width left after the scaffold padding.
            val maxWidth = this.maxWidth

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                SearchInput(
                    modifier = Modifier,
                    query = model.query,
                    interactionSource = model.interactionSource,
                    focusRequester = model.focusRequester,
                    focusedState = model.focusedState,
                    onSearch = {
                        model.clearFocus()
                        keyboardController?.show()
                    },
                    onBack = {
                        backDispatcher?.onBackPressedDispatcher?.onBackPressed()
                    },
                    onDelete = model::search,
                )

                // A null result value shows the default browse content; any non-null value shows
                // results. A change of value animates the swap.
                AnimatedContent(
                    targetState = model.resultList.value,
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
                            maxWidth = maxWidth,
                            searchResultData = resultState,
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

        SegmentedTextButtonRow(
            modifier = Modifier
                .fillMaxWidth(),
            itemList = model.materialTypes,
            onChecked = { index, item ->
                item.type == model.materialType
            },
            horizontalArrangement = Arrangement.SpaceEvenly,
            onClick = { index, item ->
                model.materialType = item.type
            }
        )

        // The model is the nested-scroll connection, so it receives this list's scroll events.
        LazyColumn(
            modifier = Modifier.weight(1f).nestedScroll(model),
            contentPadding = PaddingValues(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 40.dp),
        ) {
            // A fixed key keeps the history item's identity while the items below it change with
            // the material type.
            item(key = "historical", contentType = "historical") {
                SearchHistoryLaunch(
                    modifier = Modifier,
                    historicalList = model.titleHistory,
                    onItemClick = { textItem ->
                        model.handleSuggestion(activity, textItem)
                    },
                )
            }
            // Type 0 shows the function items; any other type shows the material layout.
            if (model.materialType == 0) {
                buildFunctionItems(
                    model.functionList,
                    activity,
                    maxWidth
                )
            } else {
                buildMaterialLayout(
                    model.materialList,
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
    // Remembered so recomposing the preview reuses one model, built with an empty saved state.
    val model = remember { SearchViewModel(application, SavedStateHandle()) }
    SearchScreen(
        model = model,
    )
}
