package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp

/** The retain dialog's card: its sections stacked top to bottom, clipped to rounded corners. */
@Composable
fun RetainSurface(
    modifier: Modifier = Modifier,
    cornerRadius: Dp,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = modifier.clip(RoundedCornerShape(cornerRadius)), content = content)
}
