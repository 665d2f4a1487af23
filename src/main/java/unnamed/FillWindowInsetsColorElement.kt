/*
 * Compose modifier element carrying window insets and a fill color. create builds a
 * FillWindowInsetsColorNode from both values, and when the element compares unequal on
 * recomposition, update pushes the new values into the existing node instead of rebuilding it.
 */
package unnamed

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class FillWindowInsetsColorElement(
 val windowInsets: WindowInsets,
 val fillColor: Color
) : ModifierNodeElement<FillWindowInsetsColorNode>() {
 override fun create(): FillWindowInsetsColorNode {
  return FillWindowInsetsColorNode(windowInsets, fillColor)
 }

 override fun update(node: FillWindowInsetsColorNode) {
  node.updateInsets(windowInsets, fillColor)
 }

 /**
  * Reports both constructor values to layout inspection under the fillWindowInsetsColor name.
  */
 override fun InspectorInfo.inspectableProperties() {
  name = "fillWindowInsetsColor"
  properties["windowInsets"] = windowInsets
  properties["fillColor"] = fillColor
 }
}
