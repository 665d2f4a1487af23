/*
 * Triggers a back press through the owner's dispatcher; with a null owner the call does nothing.
 */
package com.ralbenex.puzzle.ui

import androidx.activity.OnBackPressedDispatcherOwner

class BackPressHandler(private val owner: OnBackPressedDispatcherOwner?) : suspend () -> Unit {
    override suspend fun invoke() {
        owner?.onBackPressedDispatcher?.onBackPressed()
    }
}
