/*
 * Pairs a tool type code with name and icon resources; the factory supplies that type's label and
 * a new controller on each call.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ControllerSource2(
    private val factory: OneCutoutToolManager,
    val type: Int,
    @StringRes val name: Int,
    @DrawableRes val icon: Int,
    @DrawableRes val enabledIcon: Int = 0
) {

    val label: String
        get() = factory.getTypeName(type)

    fun createController(): AbstractCutoutTool {
        return factory.getController(type)
    }
}
