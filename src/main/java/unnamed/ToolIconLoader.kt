/*
 * Applies a stored background material to a CutoutRenderer and keeps the renderer's previous
 * background in its place, so repeated loads alternate between two backgrounds.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import com.telsatec.oneclickcutout.controller.background.BaseMaterial
import com.telsatec.oneclickcutout.controller.background.ColorMaterial

class ToolIconLoader(
    var icon: AsyncDrawableLoader? = null,
) : CutoutResult(null) {

    override suspend fun load(cutout: CutoutRenderer) {
        val current = cutout.background
        // A color material is set directly, null clears the renderer, and any other material is
        // loaded as a drawable, with an empty ColorDrawable used when loading yields null.
        when (val material = icon) {
            is ColorMaterial -> cutout.setBackgroundColor(material.color, material)
            null -> cutout.clearState()
            else -> {
                val drawable = material.loadDrawable(cutout.context, true) ?: ColorDrawable()
                cutout.setBackgroundDrawable(drawable, material)
            }
        }
        cutout.backgroundState.value = icon as? BaseMaterial
        // current was read before the change, so the next load restores the background that this
        // call replaced.
        icon = current
    }

    companion object {
        /**
         * Captures the current background, so the first load reapplies it.
         */
        fun create(cutout: CutoutRenderer): ToolIconLoader = ToolIconLoader(cutout.background)
    }
}
