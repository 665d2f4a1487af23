package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Wheel picker's default values
 */
object WheelPickerDefaults {
    /**
     * Default [ComponentStyle] of WheelPicker's 4 selector properties.
     * Each param corresponds to the Selector's specific property.
     */
    @Composable
    fun selectorProperties(
        enabled: Boolean = true,
        shape: Shape = RoundedCornerShape(16.dp),
        color: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
        border: BorderStroke = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ): ComponentStyle = SelectorPropertiesImpl(enabled, shape, color, border)
}
