/*
 * Describes a Compose color-grid modifier: create builds a ColorGridNode from these values, and
 * update pushes the same values into an existing node, passing strokeColor in as borderColor.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.Dp

/**
 * 颜色网格 Modifier Element
 *
 * @param selectedColor 选中的颜色
 * @param rows 网格行数
 * @param columns 网格列数
 * @param cornerRadius 圆角半径
 * @param strokeWidth 描边宽度
 * @param strokeColor 描边颜色
 * @param onColorChange 颜色变化回调
 */
internal data class ColorGridElement(
    val selectedColor: Color,
    private val rows: Int,
    private val columns: Int,
    private val cornerRadius: Dp,
    val strokeWidth: Dp,
    val strokeColor: Color,
    val onColorChange: (Color) -> Unit
) : ModifierNodeElement<ColorGridNode>() {

    /**
     * Runs when the modifier is first attached; later recompositions reuse this node through
     * update.
     */
    override fun create(): ColorGridNode = ColorGridNode(
        color = selectedColor,
        rows = rows,
        columns = columns,
        cornerRadius = cornerRadius,
        strokeWidth = strokeWidth,
        borderColor = strokeColor,
        onColorChanged = onColorChange
    )

    /**
     * Compose calls this when the new element is not equal to the previous one, and the callback
     * takes part in that equality, so a fresh lambda also triggers it.
     */
    override fun update(node: ColorGridNode) {
        node.updateParams(
            color = selectedColor,
            rows = rows,
            columns = columns,
            cornerRadius = cornerRadius,
            strokeWidth = strokeWidth,
            borderColor = strokeColor,
            onColorChanged = onColorChange
        )
    }

    /**
     * Exposes the grid settings to inspection tools and leaves the callback out.
     */
    override fun InspectorInfo.inspectableProperties() {
        name = "ColorGrid"
        properties["selectedColor"] = selectedColor
        properties["rows"] = rows
        properties["columns"] = columns
        properties["cornerRadius"] = cornerRadius
        properties["strokeWidth"] = strokeWidth
        properties["strokeColor"] = strokeColor
    }
}
