/*
 * Mutable skin-colour settings with defaults: an on/off flag, a target RGB colour, and four float
 * tuning values.
 */
package unnamed

import android.graphics.Color

data class SkinColorConfig(
    var enabled: Boolean = true,
    var targetColor: Int = Color.rgb(244, 190, 155),
    var intensity: Float = 0.45f,
    var warmth: Float = 0.12f,
    var brightness: Float = 0.03f,
    var preserveDetail: Float = 0.78f,

    )
