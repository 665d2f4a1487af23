/*
 * A solid colour fill whose payload is the parent's payload with "custom_" in front.
 */
package unnamed

import androidx.compose.ui.graphics.Color

class CustomAvatarData(color: Color) : SolidColorFill(color) {
    override fun getPayload(): Any = "custom_${super.getPayload()}"
}
