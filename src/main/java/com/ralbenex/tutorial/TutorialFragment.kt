/*
 * Hosts a Compose tutorial screen inside a fragmentation SupportFragment. onCreateView hides the
 * navigation bar, records the first launch time once, and returns a ComposeView. That view builds
 * a remembered TutorialState, seeds its search history from SearchHistoryStore, and wires
 * TutorialMain callbacks to companion helpers. These helpers edit state flags, clear focus,
 * persist history, or start the detail and feedback fragments.
 */
package com.ralbenex.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.ralbenex.commont.feedback.FeedbackFragment
import com.ralbenex.tutorial.ui.TutorialMain

import me.yokeyword.fragmentation.SupportFragment

import unnamed.AppFeatures
import unnamed.SearchHistoryStore
import unnamed.TutorialState
import unnamed.WithNoRippleIndicationAndLtr

class TutorialFragment : SupportFragment() {

    @Composable
    fun TutorialContent() {
        WithNoRippleIndicationAndLtr {
            // remember keeps one TutorialState across recompositions, so query, dialog and filter
            // flags survive redraws.
            val state = remember { unnamed.TutorialState(requireContext()) }
            state.PrepareTutorialFlow()
            val focusManager = LocalFocusManager.current

            // 初始化搜索历史
            if (state.searchHistory.value.isEmpty()) {
                // This loads only while the in-memory list is empty, so entries already set by
                // submitQuery are not replaced.
                state.searchHistory.value = SearchHistoryStore.getHistory()
            }

            // The callback names differ from the helpers they run: canRefresh runs the back
            // handling, onRefresh submits the query, onHistoryAction drops search focus and
            // onHintDismiss opens feedback.
            TutorialMain(
                tutorialState = state,
                onSign = { entryId ->
                    openTutorialDetail(this, entryId)
                },
                canRefresh = {
                    handleBackPress(state, focusManager, this)
                },
                focusManager = focusManager,
                onRefresh = {
                    submitQuery(state, focusManager)
                },
                onHistoryAction = {
                    dismissSearchFocus(state, focusManager)
                },
                onHintDismiss = {
                    openFeedback(this)
                }
            )
        }
    }

    /**
     * Any exception, such as requireActivity throwing when the fragment is detached, is reported
     * under the tag TutorialFragment and swallowed. In that case block may not run at all.
     */
    fun withWindowInsetsController(block: (WindowInsetsControllerCompat) -> Unit) {
        try {
            val activity = requireActivity()
            val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            block(controller)
        } catch (e: Exception) {
            // 记录异常但不中断流程
            AppFeatures.reportException(e,"TutorialFragment")
        }
    }

    private fun configureSystemBars(controller: WindowInsetsControllerCompat) {
        // isAppearanceLightStatusBars set to true requests dark status bar icons for a light
        // background.
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        controller.isAppearanceLightStatusBars = true
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        withWindowInsetsController(::configureSystemBars)

        // 初始化首次启动时间
        if (SearchHistoryStore.getFirstLaunchTime() == 0L) {
            // A stored value of 0L is treated as unset, so the timestamp is written only on the
            // first launch.
            SearchHistoryStore.setFirstLaunchTime(System.currentTimeMillis())
        }

        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, following
            // the fragment's view rather than the fragment itself.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                TutorialContent()
            }
        }
    }

    companion object {
        fun create(): TutorialFragment = TutorialFragment()
        
        /**
         * A blank query is reset to empty and nothing else happens. Otherwise the trimmed query
         * moves to the front with no duplicates and at most 10 entries. For example, a full list
         * of 10 without the query drops its last item and then inserts at index 0, while an
         * existing entry is removed from its old place and reinserted first.
         */
        private fun submitQuery(state: TutorialState, focusManager: FocusManager) {
            if (state.searchQuery.value.isBlank()) {
                state.searchQuery.value = ""
                return
            }
            
            val query = state.searchQuery.value.trimStart().trimEnd().toString()
            val history = SearchHistoryStore.getHistory().toMutableList()
            
            // 添加到搜索历史
            if (history.contains(query)) {
                history.remove(query)
            } else if (history.size >= 10) {
                history.removeAt(history.lastIndex)
            }
            history.add(0, query)
            SearchHistoryStore.saveHistory(history)
            // State is read back from the store rather than from the local list, so it shows what
            // was persisted.
            state.searchHistory.value = SearchHistoryStore.getHistory()
            
            // 关闭弹窗并退出筛选, 清除焦点
            if (state.showDialog.value) {
                // The dialog, filter and focus are reset only if the dialog was showing.
                state.showDialog.value = false
                state.filterEnabled.value = false
                focusManager.clearFocus()
            }
        }
        
        private fun dismissSearchFocus(state: TutorialState, focusManager: FocusManager) {
            state.filterEnabled.value = false
            focusManager.clearFocus()
        }
        
        private fun openTutorialDetail(fragment: TutorialFragment, entryId: String) {
            val detailFragment = TutorialDetailFragment.Factory.newInstance(
                sign = entryId,
                ifBlackMode = true
            )
            // start comes from the fragmentation library and pushes the detail fragment for
            // entryId with ifBlackMode set to true.
            fragment.start(detailFragment)
        }
        
        private fun openFeedback(fragment: TutorialFragment) {
            val feedbackFragment = FeedbackFragment.Factory.newInstance()
            fragment.start(feedbackFragment)
        }
        
        private fun handleBackPress(
            state: TutorialState,
            focusManager: FocusManager,
            fragment: TutorialFragment
        ): Boolean {
            // Leaving search mode clears the query and the filter as well. In the else branch the
            // fragment pops itself before returning false.
            return when {
                state.isSearchActive.value -> {
                    // 退出搜索模式
                    state.isSearchActive.value = false
                    state.searchQuery.value = ""
                    state.filterEnabled.value = false
                    focusManager.clearFocus()
                    true // 消费事件
                }
                else -> {
                    fragment.pop()
                    false
                } // 让系统处理
            }
        }
    }
}
