/*
 * This collector clears the current focus whenever the collected Int equals zero. It ignores every
 * other value.
 */
package com.ralbenex.commont.render.crop

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.node.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class FocusClearCollector<T>(private val focusManagerRef: Ref<FocusManager>) :
    FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        if (value == 0) {
            // The safe call skips clearing while the Ref holds no FocusManager.
            focusManagerRef.value?.clearFocus()
        }
    }
}
