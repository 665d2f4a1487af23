/*
 * Composable content lambda that renders ShapeFunctionUI filling the available height, bound to
 * the view model, with padding chosen from the orientation value.
 */
package com.ralbenex.puzzle.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralbenex.puzzle.PuzzleViewModel
import unnamed.ShapeFunctionUI

class PuzzleBodyContent(private val model: PuzzleViewModel, private val orientation: Int) :
    @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        val modifier = Modifier.fillMaxHeight()
        // Orientation 1 gets 72.dp of top padding, any other value 12.dp; start and end stay 18.dp
        // and bottom is left at zero.
        val padding =
            if (orientation == 1) PaddingValues(
                start = 18.dp,
                top = 72.dp,
                end = 18.dp
            )
            else PaddingValues(start = 18.dp, top = 12.dp, end = 18.dp)
        ShapeFunctionUI(modifier = modifier, viewModel = model, values = padding)
    }
}
