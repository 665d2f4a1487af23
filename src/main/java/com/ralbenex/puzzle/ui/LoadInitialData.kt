/*
 * Suspend callback that calls checkAndSave on the view model, passing the context supplied at
 * construction.
 */
package com.ralbenex.puzzle.ui

import android.content.Context
import com.ralbenex.puzzle.PuzzleViewModel

class LoadInitialData(private val model: PuzzleViewModel, private val context: Context) :
    suspend () -> Unit {
    override suspend fun invoke() {
        model.checkAndSave(context)
    }
}
