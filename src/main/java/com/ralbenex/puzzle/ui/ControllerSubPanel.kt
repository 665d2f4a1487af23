package com.ralbenex.puzzle.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.ralbenex.puzzle.PuzzleViewModel

/** The expanded panel the tool in use installed in the view model (the layout tool's full list). */
@Composable
fun ControllerSubPanel(model: PuzzleViewModel, contentPadding: PaddingValues) {
    model.contentBuilder?.invoke(contentPadding)
}
