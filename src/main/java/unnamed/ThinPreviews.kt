/*
 * Shows node progress through an empty Spacer carrying a NodeProgressElement modifier built from
 * the given state. That modifier is appended after the caller's modifier. A preview renders it at
 * full width with a new remembered state.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.ralbenex.bodybeautify.controller.thin.NodeProgressState

@Composable
fun NodeProgress(modifier: Modifier, state: NodeProgressState) {
    Spacer(modifier = progressModifier(modifier, state))
}

private fun progressModifier(modifier: Modifier, state: NodeProgressState): Modifier =
    modifier.then(NodeProgressElement(state))

@Preview
@Composable
private fun NodeProgressPreview() {
    // Remember keeps the same state instance across recompositions of the preview.
    val nodeProgressState = remember {
        NodeProgressState()
    }
    NodeProgress(
        modifier = Modifier.fillMaxWidth(),
        state = nodeProgressState
    )
}
