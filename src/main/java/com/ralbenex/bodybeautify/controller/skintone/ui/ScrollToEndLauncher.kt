package com.ralbenex.bodybeautify.controller.skintone.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToEndLauncher(
    private val scope: CoroutineScope,
    private val state: LazyListState,
) : SkinToneActionHolder.SuspendRunner {
    override fun execute(block: suspend (suspend () -> Unit) -> Unit) {
        // Each execute starts a new coroutine in scope, which is cancelled along with that scope.
        scope.launch { ScrollToEndRunner(block, state).runBlock() }
    }
}
