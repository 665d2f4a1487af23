package unnamed

import androidx.compose.ui.graphics.drawscope.DrawScope
import com.telsatec.oneclickcutout.OneClickCutoutViewModel

/** Ties a cutout tool to the panel it shows, the layer it draws and the screen's visibility. */
interface CutoutLayerBinder {

    fun resolveLayer(model: OneClickCutoutViewModel): CutoutLayerHost

    fun drawLayer(scope: DrawScope)

    fun draw(scope: DrawScope) {
        drawLayer(scope)
    }

    fun onResume()

    fun onHide()
}
