package com.ralbenex.commont.base.windowadapter

import androidx.compose.runtime.saveable.Saver

/**
 * Being a data class, equals and hashCode also compare changeCallback, and lambdas only match by
 * reference.
 */
data class AdaptiveUiValuesObserverRef(
    var adaptiveUiValues: Int = -1,
    var changeCallback: (suspend (Int, Int) -> Unit) = { _, _ -> }
) {
    companion object {

        // Only the values are saved; a restored ref gets the default callback.
        val observerSaver = Saver<AdaptiveUiValuesObserverRef, Int>(
            save = { it.adaptiveUiValues },
            restore = { AdaptiveUiValuesObserverRef(it) }
        )
    }
}
