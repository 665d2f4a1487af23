/*
 * Connects the holder's runner interface to coroutines. execute casts the received block to a
 * suspend function that takes a suspend action. It then launches the block in scope, passing a
 * scroll-to-end action as that argument.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import kotlin.coroutines.Continuation
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToEndLauncher(
    private val scope: CoroutineScope,
    private val state: LazyListState,
) : SkinToneActionHolder.SuspendRunner {
    override fun execute(block: Function2<in Function1<in Continuation<in Unit>, Any?>, in Continuation<in Unit>, Any?>) {
        // The Java interface hands the suspend block over in its compiled form.
        @Suppress("UNCHECKED_CAST")
        val suspendBlock = block as suspend (suspend () -> Unit) -> Unit
        // launch returns at once, and the block decides when, or whether, the scroll action runs.
        scope.launch { ScrollToEndRunner(suspendBlock, state).runBlock() }
    }
}
