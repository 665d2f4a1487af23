package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 颜色网格选择器: a grid of [rows] x [columns] colours drawn and touched through
 * [ColorGridElement] on an empty Spacer. The Kotlin form of ColorGridKt.java, which spells out the
 * compiler's composer parameters; the Java file stays in the tree, out of the build.
 */
@Composable
fun ColorGrid(
    selectedColor: Color,
    modifier: Modifier = Modifier,
    rows: Int = 12,
    columns: Int = 12,
    cornerRadius: Dp = 0.dp,
    strokeWidth: Dp = 0.dp,
    strokeColor: Color = Color.White,
    onColorChange: (Color) -> Unit,
) = Spacer(modifier.then(ColorGridElement(selectedColor, rows, columns, cornerRadius, strokeWidth, strokeColor, onColorChange)))
