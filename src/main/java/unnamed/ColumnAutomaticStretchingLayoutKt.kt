/*
 * Arranges four composable slots as children of one custom Layout, whose sizing and placement come
 * from ColumnMeasurePolicy, and previews it on a gray full-size background. Each slot is wrapped
 * in a top-start Box, and the boxes are always emitted in the same order, so the policy can tell
 * them apart by position.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.tooling.preview.Preview

@Composable
public fun ColumnAutomaticStretchingLayout(
    modifier: Modifier = Modifier,
    firstModifier: Modifier = Modifier,
    lastModifier: Modifier = Modifier,
    firstContent: @Composable BoxScope.() -> Unit,
    secondContent: @Composable BoxScope.() -> Unit,
    thirdContent: @Composable BoxScope.() -> Unit = StretchingLayoutSingletons.EmptyLambda,
    lastContent: @Composable BoxScope.() -> Unit
) {
    // Remembered so that recompositions reuse one policy instance instead of handing Layout a new
    // one each time.
    val measurePolicy = remember { ColumnMeasurePolicy() }
    // An omitted thirdContent still yields a Box, so exactly four children are always present;
    // only the first and last boxes take caller modifiers.
    Layout(
        measurePolicy = measurePolicy,
        modifier = modifier,
        content = {
            Box(modifier = firstModifier, contentAlignment = Alignment.TopStart, content = firstContent)
            Box(contentAlignment = Alignment.TopStart, content = secondContent)
            Box(contentAlignment = Alignment.TopStart, content = thirdContent)
            Box(modifier = lastModifier, contentAlignment = Alignment.TopStart, content = lastContent)
        }
    )
}

@Preview
@Composable
public fun ColumnAutomaticStretchingLayoutPreview() {
    // The preview leaves out thirdContent, so it renders with the default slot.
    ColumnAutomaticStretchingLayout(
        modifier = Modifier.fillMaxSize().background(Color.Gray),
        firstContent = StretchingLayoutSingletons.MagentaGradientLambda,
        secondContent = StretchingLayoutSingletons.EmptyContent,
        lastContent = StretchingLayoutSingletons.YellowGreenLambda
    )
}
